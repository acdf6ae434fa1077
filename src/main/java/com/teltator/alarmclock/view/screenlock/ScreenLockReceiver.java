/*
 * Shows the lock screen through ScreenLockManager on both screen-off and screen-on broadcasts,
 * unless the "show_lock_screen" flag in the "share" preferences is false.
 */
package com.teltator.alarmclock.view.screenlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.alarm.ScreenLockManager;

public class ScreenLockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(Intent.ACTION_SCREEN_OFF, intent.getAction())) {
            openLockScreen(context);
        } else if (TextUtils.equals(Intent.ACTION_SCREEN_ON, intent.getAction())) {
            openLockScreen(context);
        }
    }

    private void openLockScreen(Context context) {
        SharedPreferences sp = context.getSharedPreferences("share", Context.MODE_PRIVATE);
        // A missing key reads as true, so the lock screen shows until something stores false.
        boolean show = sp.getBoolean("show_lock_screen", true);
        if (show) {
            ScreenLockManager.show(context, true);
        }
    }

}
