/*
 * Splash screen that turns an opening link into a search keyword and then hands over to
 * MainActivity. onCreate matches the link against known path parts and stores the keyword. Each
 * onResume starts a one-second background delay. When the delay completes, it opens MainActivity
 * with the keyword as the "onSearchKey" extra and closes the splash. onPause cancels that delay.
 */
package com.tormevel.best.samsung_ringtones;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.tormevel.apprater.RateUtils;

public class StartActivity extends Activity {

    private String keySearch = "";
    private AsyncTask<Void, Void, Void> delayTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sflash);

        Intent thisIntent = getIntent();
        // Only a launch carrying a data link sets keySearch; otherwise it stays empty and no extra
        // is passed.
        if (thisIntent != null && thisIntent.getData() != null) {
            String urlIntent = String.valueOf(thisIntent.getData());
            List<String> keyTesting = Arrays.asList("/tim-kiem/", "/bai-hat/", "/danh-muc/", "/top-news", "/top-downloads");
            for (String key: keyTesting)
            {
                int index = urlIntent.indexOf(key);
                // The first key in list order found after the link's start wins. Example:
                // ".../tim-kiem/abc-def_ghi.html" yields "abc def ghi".
                if (index > 0)
                {
                    if (key.equals("/top-news"))
                        keySearch = "topnew";
                    else if (key.equals("/top-downloads"))
                        keySearch = "topdown";
                    else
                    {

                        keySearch = urlIntent.substring(index + key.length());
                        keySearch = keySearch.replace(".html", "")
                                .replace("_", " ")
                                .replace("-", " ")
                                .replace("%20", " ")
                                .replace("+", " ")
                                .replace(".", " ");
                        // Collapses runs of spaces left by the replacements into single spaces.
                        while (keySearch.contains("  "))
                        {
                            keySearch = keySearch.replace("  ", " ");
                        }
                    }
                    break;
                }
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The delay runs off the UI thread and restarts on every resume; a pause cancels it.
        delayTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // Started from the application context, which needs the new task flag. The bundle
                // applies the enter and exit animations.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bd = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.show_main_activity, R.anim.hide_start_activity).toBundle();
                // The keyword is passed only when RateUtils.isEmpty does not report it empty.
                if (!RateUtils.isEmpty(keySearch))
                {
                    i.putExtra("onSearchKey", keySearch);
                }
                startActivity(i, bd);
                // Closes the splash so it does not stay in the back stack.
                finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A cancelled AsyncTask skips onPostExecute, so leaving the splash early never opens
        // MainActivity. cancel(true) also interrupts the sleep, and the exception is printed.
        delayTask.cancel(true);
    }

}
