/*
 * Checks a cold start. Device.freshProcess resets state, then Device.launch goes through the
 * launcher and yields MainActivity. The test checks that the top bar shows the app name, the pager
 * indicator has three icons, and page 0 lists the bundled ringtones with a known first row. It
 * also checks that start-up started NTFService.
 */
package com.tormevel.best.samsung_ringtones;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.best.samsung_ringtones.service.NTFService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        Device.freshProcess();
    }

    /** The splash opens MainActivity, whose home page lists the bundled ringtones. */
    @Test
    public void launcherOpensHomeListOfBundledRingtones() {
        MainActivity main = Device.launch(null);

        TextView title = Device.find(main, R.id.txt_title_topbar);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(main.getString(R.string.app_name), title.getText().toString());
        // One indicator icon per pager page: 0 home, 1 search and 2 detail, as the other tests use
        // them.
        assertEquals(3, ((IconPageIndicator) Device.find(main, R.id.iconIndicator)).getChildCount());
        assertEquals(0, main.getCurrentItem());
        List<String> rows = Device.rows((ListView) Device.find(main, R.id.listview_ringtone));
        // The message prints the rows, so a short list shows exactly what loaded.
        assertTrue(rows.toString(), rows.size() >= 5);
        assertEquals("Morning Bells", rows.get(0));
        // The shadow records started services in order; this reads the first one.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(NTFService.class.getName(), service.getComponent().getClassName());
    }
}
