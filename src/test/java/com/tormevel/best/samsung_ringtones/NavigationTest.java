/*
 * Drives MainActivity's three-page pager: page 0 is the home list, page 1 is search and page 2 is
 * a ringtone's detail. The helpers read the top bar, which gives the title when visible and null
 * when the search field replaces it. They open a detail page by clicking the first row's button.
 * Back is checked to return to the page the detail came from, to clear the search text before
 * leaving the search page, and to open the exit dialog on home. A second test feeds a denial into
 * the start-up permission result.
 */
package com.tormevel.best.samsung_ringtones;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pager's pages, the top bar that follows them, back, and start-up permissions. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private MainActivity main;

    @Before
    public void setUp() {
        // Pending tasks are drained before the reset, so work queued by an earlier test finishes
        // before this test's fresh state is built.
        Device.drainTasks();
        Device.freshProcess();
        main = Device.launch(null);
    }

    private String title() {
        TextView title = Device.find(main, R.id.txt_title_topbar);
        // Null rather than text marks search mode, so assertions can tell a hidden title from any
        // title text.
        return title.getVisibility() == View.VISIBLE ? title.getText().toString() : null;
    }

    private boolean searchFieldShown() {
        return Device.find(main, R.id.edt_search).getVisibility() == View.VISIBLE;
    }

    private void openDetailOfFirstRow(int listId) {
        ListView list = Device.find(main, listId);
        // Only child 0 is used, so the list must already have laid out a row; settle then lets the
        // page change complete.
        list.getChildAt(0).findViewById(R.id.btn_click).performClick();
        Device.settle();
    }

    @Test
    public void topBarFollowsPagesAndBackReturnsToThePageBefore() {
        assertEquals(main.getString(R.string.app_name), title());
        openDetailOfFirstRow(R.id.listview_ringtone);
        assertEquals(2, main.getCurrentItem());
        assertEquals("Morning Bells", title());
        // Back from the detail page returns to the page it was opened from, here 0.
        main.onBackPressed();
        assertEquals(0, main.getCurrentItem());
        assertEquals(main.getString(R.string.app_name), title());

        Device.find(main, R.id.button_search_top).performClick();
        assertEquals(1, main.getCurrentItem());
        assertNull(title());
        assertTrue(searchFieldShown());
        main.doSearchListener("ocean");
        // The same name appears twice, once as a bundled match and once from the server, as
        // SearchTest also expects.
        Device.waitUntil("results", () -> Device.rows((ListView) Device.find(main, R.id.listsearch_ringtone))
                .equals(Arrays.asList("Ocean Waves", "Ocean Waves")));
        main.setTextSearch("ocean", false);
        openDetailOfFirstRow(R.id.listsearch_ringtone);
        assertEquals(2, main.getCurrentItem());
        assertEquals("Ocean Waves", title());

        main.onBackPressed();
        // Back from a detail opened on the search page returns to page 1 with the search field
        // shown.
        assertEquals(1, main.getCurrentItem());
        assertTrue(searchFieldShown());
        // back on the search page first clears the text, then leaves the page
        main.onBackPressed();
        assertEquals(1, main.getCurrentItem());
        assertEquals("", ((TextView) Device.find(main, R.id.edt_search)).getText().toString());
        main.onBackPressed();
        assertEquals(0, main.getCurrentItem());
        // No dialog exists yet, so the next assertion proves the dialog comes from back on the
        // home page.
        assertNull(ShadowDialog.getLatestDialog());
        // back on the home page opens the exit flow
        main.onBackPressed();
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void startAsksForPermissionsAndADenialGivesAToast() {
        ShadowActivity shadow = shadowOf(main);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // 111 is the request code the activity used; the result below is fed back with the same
        // code.
        assertEquals(111, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // The four results line up with the requested permissions: the first is a denial and the
        // others are grants, and that is enough for the toast.
        main.onRequestPermissionsResult(111, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED,
                        PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("permission denied", ShadowToast.getTextOfLatestToast());
    }
}
