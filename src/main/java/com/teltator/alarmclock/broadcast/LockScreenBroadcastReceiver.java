/*
 * Reacts to screen broadcasts by refreshing ScreenStateManager first, then branching on the
 * action. Unlock and screen-on set the shared AlarmStatus.isSnoozed flag, and screen-on and
 * screen-off may show the lock screen. Unlock and screen-off record a sleep-statistics sample
 * (true for unlock, false for screen off) unless an alarm is vibrating.
 */
package com.teltator.alarmclock.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.teltator.alarmclock.bean.Event.LockScreenEvent;

import app.alarm.AlarmStatus;
import app.alarm.AlarmUtils;
import app.alarm.InstanceHolder;
import app.alarm.LogUtil;
import app.alarm.ScreenLockManager;
import app.alarm.ScreenStateManager;

public class LockScreenBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ScreenStateManager.getInstance(context).refresh();
        LogUtil.info("LockScreenBroadcastReceiver", "onReceive ");

        // Actions other than the three handled here only trigger the refresh above.
        if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
            AlarmStatus.isSnoozed = true;
            if(!AlarmStatus.isVibrating){
                AlarmUtils.recordSleepStatistics(context,true);
                LogUtil.info("记录手机状态", "手机亮屏");
            }

        }else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
            showLockScreenIfEnabled(context);
            AlarmStatus.isSnoozed = true;
        }else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

            // Screen-off also posts a LockScreenEvent before the lock screen is shown.
            InstanceHolder.getInstance().post(new LockScreenEvent());
            showLockScreenIfEnabled(context);
            if(!AlarmStatus.isVibrating){
                AlarmUtils.recordSleepStatistics(context,false);
                LogUtil.info("记录手机状态", "手机息屏");
            }

        }
    }
    private void showLockScreenIfEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("extra_weac_shared_preferences_file",
                Context.MODE_PRIVATE);
        // Defaults to true, so the lock screen shows unless the preference was explicitly turned
        // off.
        boolean enablelock = sharedPreferences
                .getBoolean("is_open_lock_screen", true);
        if (enablelock) {
            ScreenLockManager.show(context, true);
        }
    }
}
