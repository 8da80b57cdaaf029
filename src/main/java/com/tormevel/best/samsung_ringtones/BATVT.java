/*
 * Base FragmentActivity with shared helpers: it swaps fragments into R.id.container with
 * back-stack entries, inflates the main menu, loads a bundled font and opens the system
 * write-settings screen for this app.
 */
package com.tormevel.best.samsung_ringtones;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

public class BATVT extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
    public void startFragment(
            Class<? extends Fragment> cls, Bundle args) {
        try {
            // Reflection needs a public no-argument constructor; any failure is logged and no
            // transaction is committed.
            Fragment f = cls.newInstance();
            if (args != null)
                f.setArguments(args);
            FragmentManager mFramanager = getSupportFragmentManager();
            FragmentTransaction mTransaction = mFramanager.beginTransaction();
            mTransaction.replace(R.id.container, f);
            // The back-stack entry is named by the fragment's canonical class name, so Back
            // returns to the previous fragment.
            mTransaction.addToBackStack(cls.getCanonicalName());
            mTransaction.commit();
        } catch (InstantiationException e) {
            UTS.LOG(e, "InstantiationException ");
        } catch (IllegalAccessException e) {
            UTS.LOG(e,"IllegalAccessException ");
        }catch (Exception e){
            UTS.LOG(e,"Exception");
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public Typeface getFontMuaThu() {
        // A new Typeface is created from the asset on every call.
        return Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/MYRIADPRO-BOLDSEMICN_0.OTF");
    }
    protected void requestWriteSetting() {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package: URI points the settings screen at this app; the result comes back to
        // onActivityResult with request code 222.
        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
        startActivityForResult(intent, 222);
    }
}
