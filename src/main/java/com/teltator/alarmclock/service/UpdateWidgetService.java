/*
 * Refreshes the home-screen widget every second with the current time, AM/PM and the next alarm,
 * but only while the screen is on. onCreate registers screen-on and screen-off receivers that call
 * startUpdating and stopUpdating. Those two share the updateTimer and updateTask fields: both null
 * means idle, both set means running. Each tick builds a RemoteViews for the whole widget and
 * pushes it through AppWidgetManager. onDestroy unregisters both receivers and stops the timer.
 */
package com.teltator.alarmclock.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.AlarmClock;
import com.teltator.alarmclock.broadcast.AlarmClockWidget;

import app.alarm.AlarmUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateWidgetService extends Service {


    private Timer updateTimer;

    private TimerTask updateTask;

    private ScreenOnReceiver screenOnReceiver;

    private ScreenOffReceiver screenOffReceiver;

    private AppWidgetManager appWidgetManager;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        screenOnReceiver = new ScreenOnReceiver();
        screenOffReceiver = new ScreenOffReceiver();
        registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        appWidgetManager = AppWidgetManager.getInstance(this);
        // Starts right away so the widget is current before any screen-on broadcast arrives.
        startUpdating();
        super.onCreate();
    }


    class ScreenOnReceiver extends BroadcastReceiver {

        private ScreenOnReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            startUpdating();
        }
    }

    class ScreenOffReceiver extends BroadcastReceiver {

        private ScreenOffReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            stopUpdating();
        }
    }


    private void startUpdating() {
        // The null check makes repeated screen-on broadcasts harmless: a call made while running
        // schedules nothing.
        if (updateTimer == null && updateTask == null) {
            // A cancelled Timer cannot be reused, so each start builds a new timer and a new task.
            updateTimer = new Timer();
            updateTask = new TimerTask() {
                @Override
                public void run() {
                    // The next alarm may be null, and then the three alarm views below are hidden.
                    AlarmClock alarmClock = AlarmUtils.getNextAlarm();
                    Log.i("UpdateWidgetService", "更新widget");
                    ComponentName componentName = new ComponentName(UpdateWidgetService.this, AlarmClockWidget.class);
                    RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.alarm_clock_widget_layout);

                    // The clock uses 12-hour "hh:mm" beside the AM/PM label, e.g. 02:05 shown
                    // with PM.
                    SimpleDateFormat format = new SimpleDateFormat("hh:mm", Locale.getDefault());
                    String time = format.format(new Date());
                    remoteViews.setTextViewText(R.id.tv_widget_time, time);
                    // AM/PM comes from the current moment, matching the hh:mm text above.
                    remoteViews.setTextViewText(R.id.tv_am_or_pm, getAmPm(Calendar.getInstance()));
                    if (alarmClock != null) {
                        remoteViews.setViewVisibility(R.id.tv_alarm_time_content_time, View.VISIBLE);
                        // Converts a 24-hour hour to 12-hour form: 0 → (0+11)%12+1 = 12, 13 →
                        // 24%12+1 = 1, 12 → 23%12+1 = 12.
                        remoteViews.setTextViewText(R.id.tv_alarm_time_content_time, AlarmUtils.formatMinutesSeconds((alarmClock.getHour() + 11) % 12 + 1, alarmClock.getMinute()));
                        remoteViews.setViewVisibility(R.id.tv_alarm_time_content_date, View.VISIBLE);
                        remoteViews.setTextViewText(R.id.tv_alarm_time_content_date, formatAlarmDate(alarmClock));
                        remoteViews.setViewVisibility(R.id.iv_alarm_on_or_off, View.VISIBLE);

                        if (alarmClock.isOnOff()) {
                            remoteViews.setImageViewResource(R.id.iv_alarm_on_or_off, R.drawable.btn_switch_on_trans);
                        } else {
                            remoteViews.setImageViewResource(R.id.iv_alarm_on_or_off, R.drawable.btn_switch_off_trans);
                        }
                        // Tapping the switch icon sends this broadcast carrying the alarm, so the
                        // alarm class must be Parcelable or Serializable for putExtra to accept
                        // it.
                        Intent intent = new Intent();
                        intent.setAction("com.teltator.alarmclock.widget_alarm_switch");
                        intent.putExtra("recent_alarm_clock", alarmClock);
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                        // replaces its extras on each tick, so a tap carries the alarm from the
                        // most recent tick.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        remoteViews.setOnClickPendingIntent(R.id.iv_alarm_on_or_off, pendingIntent);
                    } else {
                        remoteViews.setViewVisibility(R.id.iv_alarm_on_or_off, View.GONE);
                        remoteViews.setViewVisibility(R.id.tv_alarm_time_content_date, View.GONE);
                        remoteViews.setViewVisibility(R.id.tv_alarm_time_content_time, View.GONE);
                    }

                    // Updating by ComponentName applies the same views to every placed instance of
                    // this widget.
                    appWidgetManager.updateAppWidget(componentName, remoteViews);
                }
            };
            updateTimer.schedule(updateTask, 0, 1000);
        }
    }

    /**
     * Builds the widget's date line from the alarm's next trigger time. For example, a morning
     * trigger on the fifth of March gives "AM  year,3,5", because Calendar.MONTH is zero-based and
     * needs the +1. Returns null for a null alarm.
     */
    private String formatAlarmDate(AlarmClock alarmClock) {
        String date = null;
        if (alarmClock != null) {
            long triggerTime = AlarmUtils.getNextTriggerTime(alarmClock.getHour(), alarmClock.getMinute(), alarmClock.getWeeks());
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(triggerTime);
            int year = instance.get(Calendar.YEAR);
            int month = instance.get(Calendar.MONTH) + 1;
            int day = instance.get(Calendar.DATE);
            date = getAmPm(instance) + "  " + year + "," + month + "," + day;
        }
        return date;
    }


    /**
     * Maps Calendar.AM_PM to a fixed English label whatever the locale.
     */
    private String getAmPm(Calendar instance) {
        int i = instance.get(Calendar.AM_PM);
        return i == Calendar.AM ? "AM" : "PM";
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Receivers are removed first, so a late screen-on broadcast cannot restart the timer
        // after it has been stopped.
        unregisterReceiver(screenOffReceiver);
        unregisterReceiver(screenOnReceiver);
        screenOffReceiver = null;
        screenOnReceiver = null;
        stopUpdating();
    }

    /**
     * Cancels and nulls both fields together, which returns to the idle state that startUpdating
     * checks for; a second call does nothing.
     */
    private void stopUpdating() {
        if (updateTimer != null && updateTask != null) {
            updateTimer.cancel();
            updateTask.cancel();
            updateTimer = null;
            updateTask = null;
        }
    }


}
