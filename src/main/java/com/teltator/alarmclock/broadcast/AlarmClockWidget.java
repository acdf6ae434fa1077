package com.teltator.alarmclock.broadcast;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.teltator.alarmclock.service.UpdateWidgetService;

/**
 * Home-screen widget; UpdateWidgetService redraws it every second while a widget exists.
 */
public class AlarmClockWidget extends AppWidgetProvider {

	/**
	 * Called when a widget is added and on every periodic update; starting the running service
	 * again does nothing.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		context.startService(new Intent(context, UpdateWidgetService.class));
	}

	/**
	 * Called when the last widget is removed.
	 */
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		context.stopService(new Intent(context, UpdateWidgetService.class));
	}
}
