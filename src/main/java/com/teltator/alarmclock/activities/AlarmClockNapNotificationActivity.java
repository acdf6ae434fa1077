/*
 * Screen with no layout that cancels a scheduled alarm for the alarm passed in, then closes at
 * once.
 */
package com.teltator.alarmclock.activities;

import android.os.Bundle;

import com.teltator.alarmclock.bean.AlarmClock;

import app.alarm.AlarmUtils;

public class AlarmClockNapNotificationActivity extends BaseActivitySimple {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlarmClock alarmClock = getIntent().getParcelableExtra("alarm_clock");
        // The id is negated before cancelling; a missing "alarm_clock" extra gives null and fails
        // here.
        AlarmUtils.cancelAlarm(this, -alarmClock.getId());
        finish();
    }
}
