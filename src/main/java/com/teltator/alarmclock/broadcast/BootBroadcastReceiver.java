/*
 * Logs and starts DaemonService for whatever broadcast arrives, since the intent action is not
 * checked.
 */
package com.teltator.alarmclock.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltator.alarmclock.service.DaemonService;

import app.alarm.LogUtil;

public class BootBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.info("BootBroadcastReceiver", "onReceive ");

		final Intent i = new Intent(context,DaemonService.class);
		context.startService(i);
	}
}
