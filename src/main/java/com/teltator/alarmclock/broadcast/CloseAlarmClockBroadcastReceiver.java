/*
 * Toggles the alarm passed in the "recent_alarm_clock" extra. An enabled alarm is switched off and
 * its pending alarms under both its id and the negated id are cancelled, while a disabled one is
 * switched on and scheduled. The widget's switch image is set to the new state on every
 * AlarmClockWidget instance.
 */
package com.teltator.alarmclock.broadcast;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.AlarmClock;

import app.alarm.AlarmClockRepository;
import app.alarm.AlarmUtils;
import app.alarm.LogUtil;

/**
 * 切换最近一次闹钟的开关
 *
 */
public class CloseAlarmClockBroadcastReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.debug("CloseAlarmClockBroadcastReceiver", "close alarm clock excut");
		RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.alarm_clock_widget_layout);
		AlarmClock recentAlarm = intent.getParcelableExtra("recent_alarm_clock");
		// The image is chosen from the state before the toggle, so it shows the state the alarm is
		// about to take.
		if (!recentAlarm.isOnOff()) {
			view.setImageViewResource(R.id.iv_alarm_on_or_off,R.drawable.btn_switch_on_trans);
		} else {
			view.setImageViewResource(R.id.iv_alarm_on_or_off,R.drawable.btn_switch_off_trans);
		}
		if (recentAlarm.isOnOff()) {
			AlarmClockRepository.getInstance().setOnOff(false,recentAlarm.getId());
			AlarmUtils.cancelAlarm(context, recentAlarm.getId());
			// Cancels under the negated id as well as the id, so entries filed under either are
			// removed.
			AlarmUtils.cancelAlarm(context, -recentAlarm.getId());
		} else {
			AlarmClockRepository.getInstance().setOnOff(true,recentAlarm.getId());
			AlarmUtils.scheduleAlarm(context, recentAlarm);
		}
		// Only the switch image changes; the texts stay as the last tick drew them.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Applies to every instance of AlarmClockWidget at once.
		appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, AlarmClockWidget.class)), view);
	}
}
