/*
 * Walks the ringtone request form. setUp opens the search page, taps the add-request row and
 * starts RequestRingtoneActivity from the intent that tap fired. The test fills the three fields
 * and taps submit by its label, checking in turn the empty-name toast, the invalid-mail toast, and
 * a successful send. That send clears name and singer, keeps the mail and is recorded by the
 * server. An offline send then keeps the fields, and the back button finishes the activity.
 */
package com.tormevel.best.samsung_ringtones;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Requesting a ringtone. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private Activity form;

    @Before
    public void setUp() {
        Device.drainTasks();
        Device.freshProcess();
        MainActivity main = Device.launch(null);
        Device.find(main, R.id.button_search_top).performClick();
        Device.find(main, R.id.layout_add_request).performClick();
        // The form is built from the intent MainActivity fired, as a real tap would start it.
        form = Device.start(RequestRingtoneActivity.class, Device.nextStarted()).get();
    }

    private void fill(String name, String singer, String mail) {
        ((EditText) Device.find(form, R.id.edt_name)).setText(name);
        ((EditText) Device.find(form, R.id.edt_siger)).setText(singer);
        ((EditText) Device.find(form, R.id.edt_mail)).setText(mail);
    }

    private String text(int id) {
        return ((EditText) Device.find(form, id)).getText().toString();
    }

    @Test
    public void formChecksItsFieldsAndSendsTheRequestToTheServer() {
        String send = form.getString(R.string.submit);
        fill("", "Singer", "fan@mail.example");
        // tapText finds the control by the text it shows, here the submit label.
        Device.tapText(form, send);
        assertEquals(form.getString(R.string.msg_name_empty), ShadowToast.getTextOfLatestToast());

        fill("Lost Song", "A & B", "fan@mail");
        Device.tapText(form, send);
        // fan@mail has no dot after the @, an address RulesTest also lists as invalid; the name
        // check passes first this time.
        assertEquals(form.getString(R.string.msg_email_invalid), ShadowToast.getTextOfLatestToast());

        ((RadioButton) Device.find(form, R.id.radioButton_update)).setChecked(true);
        fill("Lost Song", "A & B", "fan@mail.example");
        Device.tapText(form, send);
        assertEquals("", text(R.id.edt_name));
        assertEquals("", text(R.id.edt_siger));
        assertEquals("fan@mail.example", text(R.id.edt_mail));
        // The success toast follows a background reply, so it is polled for instead of read at
        // once.
        Device.waitUntil("the request toast",
                () -> form.getString(R.string.msg_after_request).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Device.serverEvents().toString(), Device.serverEvents().contains(
                "stub server recorded request: type=update title=Lost Song singer=A & B email=fan@mail.example"));

        // With no active network the send is refused with the disconnected toast, and the name
        // field keeps its text.
        shadowOf(Device.connectivity(form)).setActiveNetworkInfo(null);
        fill("Other", "", "fan@mail.example");
        Device.tapText(form, send);
        assertEquals(form.getString(R.string.internet_disconnected), ShadowToast.getTextOfLatestToast());
        assertEquals("Other", text(R.id.edt_name));

        // Not finishing before the tap, so the check after it proves that back finishes the form.
        assertFalse(form.isFinishing());
        Device.tapText(form, form.getString(R.string.back));
        assertTrue(form.isFinishing());
    }
}
