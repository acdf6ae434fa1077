/*
 * Turns any broadcast it receives into an AlarmClockUpdateEvent posted through InstanceHolder,
 * ignoring the intent's contents.
 */
package com.teltator.alarmclock.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltator.alarmclock.bean.Event.AlarmClockUpdateEvent;

import app.alarm.InstanceHolder;

public class AlarmClockProcessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			//发送有闹钟变更的信息
			InstanceHolder.getInstance().post(new AlarmClockUpdateEvent());
		}

}
