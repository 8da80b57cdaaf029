/*
 * Tests MainActivity's search page, pager page 1. results reads the rows of the search list.
 * awaitResults and awaitTrends poll through Device.waitUntil, because rows arrive from background
 * work. The trends are three header rows followed by keywords. The tests cover Enter searching, a
 * newer search replacing an older one, the keyword and top-list rows, paging by scroll, picking a
 * suggestion from the drop-down, opening from a link, StartActivity's keyword extraction, and the
 * offline toast on scroll.
 */
package com.tormevel.best.samsung_ringtones;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening from a link, searching and suggestions. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        Device.drainTasks();
        Device.freshProcess();
    }

    private static List<String> results(MainActivity main) {
        return Device.rows((ListView) Device.find(main, R.id.listsearch_ringtone));
    }

    private static void awaitResults(final MainActivity main, final int count) {
        // An anonymous class, unlike a lambda, can override toString, so the supplier describes
        // the rows at the moment it is printed.
        Device.waitUntil(count + " results", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return results(main).size() == count;
            }

            @Override
            public String toString() {
                return results(main).toString();
            }
        });
    }

    /** The trends: three header rows, the most searched terms so far, then the data's keywords. */
    private static void awaitTrends(final MainActivity main) {
        // Six rows means the three headers plus at least three keywords.
        Device.waitUntil("the trends", () -> results(main).size() >= 6);
        List<String> rows = results(main);
        assertEquals(Arrays.asList("Search trends", "Top new", "Top downloads"), rows.subList(0, 3));
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("piano", "bells", "guitar")));
    }

    /** The search button opens page 1 with the trends; Enter searches the typed text. */
    @Test
    public void searchButtonShowsTrendsAndEnterSearchesOfflineThenOnline() {
        MainActivity main = Device.launch(null);
        Device.find(main, R.id.button_search_top).performClick();
        assertEquals(1, main.getCurrentItem());
        UITextView field = Device.find(main, R.id.edt_search);
        assertEquals(View.VISIBLE, field.getVisibility());
        awaitTrends(main);

        field.setText("piano");
        // A single key-down for Enter starts the search; no key-up is sent.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Three rows: the bundled match, the same ringtone from the server, and a second server
        // match.
        awaitResults(main, 3);
        // the bundled match first, then the server's
        assertEquals(Arrays.asList("Soft Piano", "Soft Piano", "Piano Ring Melody"), results(main));
    }

    /** A search started while the one before still waits for the server shows only its own results. */
    @Test
    public void aNewSearchDropsThePageOfTheSearchBefore() {
        MainActivity main = Device.launch(null);
        Device.find(main, R.id.button_search_top).performClick();
        awaitTrends(main);
        // Two searches start without waiting between them; after draining tasks and settling, only
        // the piano rows remain.
        main.doSearchListener("ocean");
        main.doSearchListener("piano");
        Device.drainTasks();
        Device.settle();
        assertEquals(Arrays.asList("Soft Piano", "Soft Piano", "Piano Ring Melody"), results(main));
    }

    /** A keyword row searches its word; the top new and top downloads rows load those lists. */
    @Test
    public void keywordRowsSearchTheirWordOrLoadTheTopLists() {
        final MainActivity main = Device.launch(null);
        Device.find(main, R.id.button_search_top).performClick();
        awaitTrends(main);
        ListView list = Device.find(main, R.id.listsearch_ringtone);

        // Child 1 is the Top new header; clicking its name loads a 30-row list and puts topnew in
        // the field.
        list.getChildAt(1).findViewById(R.id.ringtone_list_name).performClick();
        awaitResults(main, 30);
        assertEquals("Feather Ring", results(main).get(0));
        assertEquals("topnew", ((TextView) Device.find(main, R.id.edt_search)).getText().toString());

        // Clearing the text and searching the empty string brings the trends back before the next
        // header is tapped.
        main.setTextSearch("", false);
        main.doSearchListener("");
        awaitTrends(main);
        list.getChildAt(2).findViewById(R.id.ringtone_list_name).performClick();
        awaitResults(main, 30);
        assertEquals("topdown", ((TextView) Device.find(main, R.id.edt_search)).getText().toString());

        main.setTextSearch("", false);
        main.doSearchListener("");
        awaitTrends(main);
        // Row 3 is the first keyword after the headers; it is read before the tap because the rows
        // change afterwards.
        final String keyword = results(main).get(3);
        list.getChildAt(3).findViewById(R.id.ringtone_list_name).performClick();
        assertEquals(keyword, ((TextView) Device.find(main, R.id.edt_search)).getText().toString());
        // Waits until the rows are no longer the trends; each name must then contain the keyword,
        // compared in lower case.
        Device.waitUntil("results", () -> !results(main).isEmpty() && !results(main).get(0).equals("Search trends"));
        for (String name : results(main)) {
            assertTrue(name, name.toLowerCase().contains(keyword));
        }
    }

    /** Results come 20 a page; scrolling to the end loads the next page until one comes back empty. */
    @Test
    public void scrollingToTheEndAppendsPagesUntilAnEmptyOne() {
        MainActivity main = Device.launch(null);
        Device.find(main, R.id.button_search_top).performClick();
        main.doSearchListener("e");
        // 24 rows: the first 20-row page plus 4 others.
        awaitResults(main, 4 + 20);
        ListView list = Device.find(main, R.id.listsearch_ringtone);
        // More than a second passes before each scroll. Selecting row 23, the last of 24, appends
        // a 2-row page. Selecting row 25, the last of 26, brings an empty page. Repeating that
        // selection adds nothing, so the count stays 26.
        Device.idle(1100);
        list.setSelection(23);
        awaitResults(main, 4 + 22);
        Device.idle(1100);
        list.setSelection(25);
        Device.idle(1100);
        list.setSelection(25);
        Device.settle();
        assertEquals(26, results(main).size());
    }

    /** Two typed characters bring at most 5 suggestions; picking one searches it. */
    @Test
    public void typingTwoCharactersSuggestsAndPickingOneSearchesIt() {
        MainActivity main = Device.launch(null);
        Device.find(main, R.id.button_search_top).performClick();
        final UITextView field = Device.find(main, R.id.edt_search);
        field.setText("p");
        Device.settle();
        // One character gives no suggestions.
        assertEquals(0, field.getAdapter().getCount());
        field.setText("in");
        Device.waitUntil("suggestions", () -> field.getAdapter().getCount() > 0);
        // in matches several names, and the adapter holds at most 5 of them.
        assertEquals(5, field.getAdapter().getCount());
        Ringtone first = (Ringtone) field.getAdapter().getItem(0);
        assertEquals("Morning Bells", first.getName());

        // the user taps the drop-down's first row
        field.showDropDown();
        Device.settle();
        // The drop-down's list is reached through the field's mPopup, so its first row can be
        // clicked as a user would click it.
        ListView dropDown = ((android.widget.ListPopupWindow) org.robolectric.util.ReflectionHelpers
                .getField(field, "mPopup")).getListView();
        dropDown.performItemClick(dropDown.getChildAt(0), 0, 0);
        assertEquals("Morning Bells", field.getText().toString());
        // Picking a suggestion fills the field with its name and searches it, giving the bundled
        // row and the server row.
        awaitResults(main, 2);
        assertEquals(Arrays.asList("Morning Bells", "Morning Bells"), results(main));
    }

    /** A link's keyword opens MainActivity on the search page, searching it. */
    @Test
    public void linkOpensSearchPageWithItsKeyword() {
        MainActivity main = Device.launch("http://ringtones.example/tim-kiem/hello-world.html");
        assertEquals(1, main.getCurrentItem());
        // The keyword comes from the link's last segment: hyphens become spaces and .html is
        // dropped.
        assertEquals("hello world", ((TextView) Device.find(main, R.id.edt_search)).getText().toString());
        awaitResults(main, 2);
        assertEquals(Arrays.asList("Hello World Beat", "Hello World Beat"), results(main));

        // the top lists' links load those lists before any trends have been shown
        MainActivity top = Device.launch("https://ringtones.example/top-news");
        // On a fresh launch, a top-list link loads the same 30-row list that the Top new row
        // gives.
        awaitResults(top, 30);
        assertEquals("Feather Ring", results(top).get(0));
    }

    @Test
    public void startActivityTakesTheKeywordOfEachMarker() {
        // Each case pairs a link with the onSearchKey extra StartActivity must pass on. An
        // underscore becomes a space, %20 is decoded, and a path without a known marker gives
        // null.
        String[][] cases = {
                {"http://s.example/tim-kiem/hello-world.html", "hello world"},
                {"http://s.example/bai-hat/soft_piano.html", "soft piano"},
                {"http://s.example/danh-muc/classic%20phone", "classic phone"},
                {"https://s.example/top-news", "topnew"},
                {"https://s.example/top-downloads", "topdown"},
                {"http://s.example/other/page.html", null},
        };
        for (String[] c : cases) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(c[0]));
            Robolectric.buildActivity(StartActivity.class, link).setup();
            // The link itself is the failure message, so a broken case names its input.
            assertEquals(c[0], c[1], Device.nextStarted().getStringExtra("onSearchKey"));
        }
    }

    @Test
    public void offlineScrollGivesTheDisconnectedToast() {
        MainActivity main = Device.launch(null);
        Device.find(main, R.id.button_search_top).performClick();
        main.doSearchListener("e");
        awaitResults(main, 24);
        // The network goes away after the first page, so the scroll to the last row gives the
        // disconnected toast and the list stays at 24 rows.
        shadowOf(Device.connectivity(main)).setActiveNetworkInfo(null);
        Device.idle(1100);
        ((ListView) Device.find(main, R.id.listsearch_ringtone)).setSelection(23);
        Device.settle();
        assertEquals(main.getString(R.string.internet_disconnected), ShadowToast.getTextOfLatestToast());
        assertEquals(24, results(main).size());
    }
}
