/*
 * Runs the app once in a Robolectric device with native graphics and prints what the screen shows,
 * without asserting anything. It prints the top bar, the current pager page and the rows of the
 * visible list. Then it advances the main looper twenty minutes and prints them again. Finally it
 * draws the window's decor view into a bitmap and saves it as a PNG under target. Device.launch
 * receives the optional launch.url property, and print reads views by id through Device.find.
 */
package com.tormevel.best.samsung_ringtones;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (mvn test -Dtest=LaunchApp, optionally -Dlaunch.url=LINK), prints
 * what the screen shows and writes target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        MainActivity main = Device.launch(System.getProperty("launch.url"));
        Device.drainTasks();
        print(main);
        // the device's clock runs on: 20 minutes after the start the app activates its server
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        Device.settle();
        System.out.println("-- 20 minutes later --");
        print(main);
        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes the draw
        // produce real pixels rather than an empty image.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/launch.png");
    }

    private static void print(MainActivity main) {
        TextView title = Device.find(main, R.id.txt_title_topbar);
        TextView search = Device.find(main, R.id.edt_search);
        // A hidden view prints as nothing, so the line shows the title in title mode and the
        // bracketed search text in search mode.
        System.out.println("top bar: " + (title.getVisibility() == View.VISIBLE ? title.getText() : "")
                + (search.getVisibility() == View.VISIBLE ? "[search: " + search.getText() + "]" : ""));
        System.out.println("page: " + main.getCurrentItem());
        // Page 1 has its own search list; any other page index prints the home list.
        ListView list = Device.find(main, main.getCurrentItem() == 1 ? R.id.listsearch_ringtone : R.id.listview_ringtone);
        for (String row : Device.rows(list)) {
            System.out.println("  " + row);
        }
    }
}
