/*
 * Receives a broadcast and reloads the stored article list into ArticleLab from the default
 * SharedPreferences, so the singleton holds saved data before any screen opens.
 */
package com.callerex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver {
    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        ArticleLab.get(context).loadArticles(mPrefs);
    }
}
