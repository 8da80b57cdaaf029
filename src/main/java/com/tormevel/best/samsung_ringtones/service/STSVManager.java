package com.tormevel.best.samsung_ringtones.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Description:start service, when receive broadcast action boot_completed
 */
public class STSVManager extends BroadcastReceiver {

    Context mContext;
    /**
     * Both boot actions are joined into one lowercase string, and the received action is matched
     * as a substring of it.
     */
    private final String BOOT_ACTIONS = (Intent.ACTION_BOOT_COMPLETED + " "
            + "android.intent.action.QUICKBOOT_POWERON").toLowerCase();

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String action = intent.getAction().toLowerCase();
        // When boot mobile phone completed, system sends system event is boot_completed. This class is receive this action.
        if (BOOT_ACTIONS.contains(action)) {
            startService();
        }
    }

    /**
     * start service
     */
    private void startService() {
        // Any failure to start the service is swallowed, so the receiver never throws at boot.
        try {
            Intent mServiceIntent = new Intent(mContext, NTFService.class);
            mContext.startService(mServiceIntent);
        } catch (Exception e) {
        }
    }
}
