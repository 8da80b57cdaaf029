/*
 * Checks the rules the UI relies on. Ringtones are equal and hash alike by their url code, and
 * they survive a round trip through a stored string set via UTS.stringToItems. UTS.copyRing names
 * copies by set type, and UTS.isEmailValid and the request URL's encoding are tested.
 * HttpRequestApps.getListModel is fed bad or partly bad JSON. Robolectric supplies the context
 * that the preferences and the app's cache dir need.
 */
package com.tormevel.best.samsung_ringtones;

import org.junit.Test;
import org.tormevel.apprater.model.Model;
import org.tormevel.apprater.request.HttpRequestApps;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The ringtone model and file naming that the detail page rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void ringtonesAreEqualByTheirUrlCodeAndSurviveTheTripThroughPreferences() {
        Ringtone a = Ringtone.newRingtone("1", "A", "ring/ab.mp3");
        Ringtone renamed = Ringtone.newRingtone("2", "Other name", "ring/ab.mp3");
        Ringtone b = Ringtone.newRingtone("1", "A", "ring/b.mp3");
        // Equality ignores id and name: the same url gives equal ringtones, and a different url
        // makes them differ even with the same id and name.
        assertEquals(a, renamed);
        assertEquals(a.hashCode(), renamed.hashCode());
        assertNotEquals(a, b);
        assertEquals(a, a.clone());

        // online, file and setIndex return the ringtone, so the calls chain on the clone.
        Ringtone saved = a.clone().online(false).file("/tmp/a.mp3").setIndex(7);
        TPRFRES.getInstance().putStringSet("cached_data_down", new HashSet<>(Arrays.asList(saved.toString(), b.toString())));
        // The set's toString joins its elements in brackets with commas, and stringToItems reads
        // that back as a list of ringtones.
        List<Ringtone> back = UTS.stringToItems(TPRFRES.getInstance().getStringSet("cached_data_down").toString(),
                null, Ringtone.getListType());
        // A HashSet has no fixed order, so the restored ringtone is found by equality with a
        // rather than by position.
        Ringtone restored = back.get(back.indexOf(a));
        assertEquals("A", restored.getName());
        assertEquals("/tmp/a.mp3", restored.getFile());
        assertEquals(Integer.valueOf(7), restored.getIndex());
        assertFalse(restored.isOnline());
        assertEquals(2, back.size());

        // a url whose hash is negative: one hash for equal ringtones, and a copy equal both ways
        Ringtone drive = Ringtone.newRingtone("3", "Night Drive", "ring/night_drive.mp3");
        // The test needs a negative code; equals must hold both ways for such a ringtone and its
        // clone.
        assertTrue(drive.buildCode() < 0);
        Ringtone copy = drive.clone();
        assertEquals(drive, copy);
        assertEquals(copy, drive);
        // Three ringtones with the same url collapse to one set entry although their ids and names
        // differ.
        assertEquals(1, new HashSet<>(Arrays.asList(drive, copy, Ringtone.newRingtone("4", "N", "ring/night_drive.mp3"))).size());
    }

    @Test
    public void copiedFilesAreNamedByTypeFromTheUrl() throws Exception {
        File source = new File(MainApplication.get().getCacheDir(), "source.mp3");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(new byte[]{1, 2, 3});
        }
        Ringtone ring = Ringtone.newRingtone("5", "Soft", "ring/Soft music Piano.mp3").file(source.getPath());
        // Each set type pairs with the file-name prefix its copy must carry.
        String[][] cases = {{"RINGTONE", "ring"}, {"NOTIFICATION", "ntf"}, {"ALARM", "alm"}, {"DOWNLOAD", "down"}};
        for (String[] c : cases) {
            File copy = UTS.copyRing(MainApplication.get(), ring, DetailFRG.SET_TYPE.valueOf(c[0]));
            // For every type the url's file name gives softpiano.mp3, so only the prefix varies; a
            // length of 3 shows that all the bytes were copied.
            assertEquals(c[1] + "_softpiano.mp3", copy.getName());
            assertEquals(3, copy.length());
        }
    }

    @Test
    public void emailRuleAndTheRequestUrlsEncodedFields() {
        String[] good = {"fan@mail.example", "first.last@sub.mail.example", "tag+1@mail.example", "a_b-c@x.io"};
        // tag+1 and first.last pass, but a.b+c fails, so a dot and a plus together in the local
        // part are rejected.
        String[] bad = {"", " ", "fan@mail", "fan.mail.example", "@mail.example", "fan@mail.e", "fan@@mail.example", "a.b+c@mail.example"};
        for (String mail : good) {
            assertTrue(mail, UTS.isEmailValid(mail));
        }
        for (String mail : bad) {
            assertFalse(mail, UTS.isEmailValid(mail));
        }
        String url = URLBuilder.getInstance().getRequetUrl(
                new ModelRequest("new", "Hello World?", "A & B", "fan+1@mail.example")).url();
        // Spaces become %20 rather than +, and ?, &, + and @ are percent-encoded; the trailing &
        // shows that more parameters follow.
        assertTrue(url, url.contains("requirering?type=new&title=Hello%20World%3F&singer=A%20%26%20B&email=fan%2B1%40mail.example&"));
    }

    @Test
    public void moreAppsListIsEmptyOnBadInputAndKeepsWhatCameBeforeABadItem() {
        // Null, empty, non-JSON, truncated JSON and JSON without a data array all give an empty
        // list rather than throwing.
        String[] bad = {null, "", "no json here", "{\"data\": [", "{\"apps\": []}"};
        for (String json : bad) {
            assertTrue(String.valueOf(json), HttpRequestApps.getListModel(json).isEmpty());
        }
        List<Model> partial = HttpRequestApps.getListModel(
                "{\"data\": [{\"url\": \"u\", \"images\": \"i.png\", \"id\": \"7\"}, {\"url\": \"v\"}]}");
        assertEquals(1, partial.size());
        assertEquals("7", partial.get(0).getId());
        assertEquals("Test", partial.get(0).getmTilte());
        assertEquals("i.png", partial.get(0).getmLinkImage());
    }
}
