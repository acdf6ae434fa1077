/*
 * Rings a sleep alarm: the SleepAlarmClockBean is read from a nested bundle and
 * SleepAlarmRingActivity is started with it. Both the "sleep_alarm_is_open" preference (default
 * true) and "sleep_alarm_setting_finish" (default false) must be true. A repeating bean, one with
 * a non-null week, then has its next occurrence scheduled. If either preference is false the
 * broadcast is ignored entirely, so nothing is rescheduled from here.
 */
package com.teltator.alarmclock.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.teltator.alarmclock.activities.SleepAlarmRingActivity;
import com.teltator.alarmclock.bean.SleepAlarmClockBean;

import app.alarm.AlarmUtils;
import app.alarm.LogUtil;

public class SleepAlarmBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getBundleExtra("sleep_alarm_clock_bundle");
        SleepAlarmClockBean sleepAlarmClockBean = (SleepAlarmClockBean) bundle.get("sleep_alarm_clock");

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "extra_weac_shared_preferences_file", Context.MODE_PRIVATE);

        boolean ison = sharedPreferences
                .getBoolean("sleep_alarm_is_open", true);//默认是开着的

        // Defaults to false, so nothing rings until this flag has been stored as true.
        boolean isFinish = sharedPreferences
                .getBoolean("sleep_alarm_setting_finish", false);

        if (ison && isFinish) {
            Intent ringIntent = new Intent(context, SleepAlarmRingActivity.class);
            ringIntent.putExtra("sleep_alarm_clock",sleepAlarmClockBean);
            ringIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(ringIntent);

            //设置下一个周期的闹钟
            if (sleepAlarmClockBean != null) {
                // A null week means no repeat, so no further occurrence is scheduled.
                if (sleepAlarmClockBean.getWeek() != null) {
                    AlarmUtils.scheduleSleepAlarm(context, sleepAlarmClockBean);
                }
                LogUtil.debug("就寝功能提醒", "提醒类型 ： " + sleepAlarmClockBean.isBedAlarm()
                        + "id ： " + sleepAlarmClockBean.getId() + "  bean = " + sleepAlarmClockBean);
            }
        }
    }
}
