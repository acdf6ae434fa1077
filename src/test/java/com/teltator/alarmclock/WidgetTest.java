/*
 * Robolectric test of the home-screen clock widget: an alarm is saved and scheduled, a widget is
 * created, and UpdateWidgetService is built from the intent the provider started. The
 * WidgetManager shadow applies provider-wide and partial updates to the widget's views on the main
 * looper, so the drawn time, next alarm and switch image can be read from getViewFor. The test
 * then toggles the alarm through the widget's switch and a direct broadcast, checking the stored
 * state and AlarmManager each time. The default time zone is changed so the clock reads afternoon,
 * and tearDown puts it back and destroys the service.
 */
package com.teltator.alarmclock;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.teltator.alarmclock.bean.AlarmClock;
import com.teltator.alarmclock.broadcast.AlarmClockWidget;
import com.teltator.alarmclock.service.UpdateWidgetService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;

import app.alarm.AlarmClockRepository;
import app.alarm.AlarmUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WidgetManager replaces Robolectric's AppWidgetManager shadow for this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetManager.class)
public class WidgetTest {

    /**
     * The host's part: Robolectric's widget host ignores updates by provider and partial updates;
     * like a home screen, this one applies them on its main thread.
     */
    @Implements(AppWidgetManager.class)
    public static class WidgetManager extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // A provider-wide update is posted to the main looper and then applied to each widget
            // id of that provider, so it shows only after the looper is idled.
            new Handler(Looper.getMainLooper()).post(() -> updateAppWidget(getAppWidgetIds(provider), views));
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            // A partial update is applied as a full update of the given views.
            updateAppWidget(ids, views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private ServiceController<UpdateWidgetService> service;

    @After
    public void tearDown() {
        // Null when the test failed before the service was built.
        if (service != null) {
            service.destroy();
        }
        // The default zone is process-wide, so it must be restored for later tests.
        TimeZone.setDefault(zone);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static int switchImage(View widget) {
        // Compared through the resource id the drawable was created from.
        return shadowOf(((ImageView) widget.findViewById(R.id.iv_alarm_on_or_off)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void widgetDrawsTimeAndNextAlarmAndItsSwitchTurnsItOff() throws Exception {
        // A zone where it is now 15:xx, so the widget's clock must show 12-hour time beside "PM".
        long utcHour = System.currentTimeMillis() / 3600000 % 24;
        // Picks an offset so local time is 15:xx: at 10 UTC this gives GMT+5, at 20 UTC GMT-5.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (utcHour <= 15 ? "+" : "-") + Math.abs(15 - utcHour)));
        AlarmClock alarm = new AlarmClock();
        alarm.setHour(14);
        alarm.setMinute(5);
        alarm.setRepeat(app.getString(R.string.repeat_once));
        alarm.setTag(app.getString(R.string.alarm_clock));
        alarm.setOnOff(true);
        AlarmClockRepository.getInstance().save(alarm);
        AlarmUtils.scheduleAlarm(app, alarm);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget lets the provider start UpdateWidgetService, which is read back
        // below.
        int id = widgets.createWidget(AlarmClockWidget.class, R.layout.alarm_clock_widget_layout);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateWidgetService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(UpdateWidgetService.class, started).create();
        // Polls for at most 5 s until the service's first redraw fills the time text.
        for (long end = System.currentTimeMillis() + 5000; text(widgets.getViewFor(id), R.id.tv_widget_time).isEmpty()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Screen off pauses the redraws.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        View widget = widgets.getViewFor(id);
        // 03 or 04 because the hour may turn while the test runs.
        assertTrue(text(widget, R.id.tv_widget_time), text(widget, R.id.tv_widget_time).matches("0[34]:\\d\\d"));
        assertEquals("PM", text(widget, R.id.tv_am_or_pm));
        // The 14:05 alarm in 12-hour form, with "PM" at the start of the date line.
        assertEquals("02:05", text(widget, R.id.tv_alarm_time_content_time));
        assertTrue(text(widget, R.id.tv_alarm_time_content_date).startsWith("PM  "));
        assertEquals(R.drawable.btn_switch_on_trans, switchImage(widget));

        widget.findViewById(R.id.iv_alarm_on_or_off).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AlarmClockRepository.getInstance().loadAll().get(0).isOnOff());
        // Turning it off also cancels its scheduled ring.
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(R.drawable.btn_switch_off_trans, switchImage(widgets.getViewFor(id)));

        // The same switch broadcast for an alarm that is off turns it on and schedules it.
        app.sendBroadcast(new Intent("com.teltator.alarmclock.widget_alarm_switch")
                .putExtra("recent_alarm_clock", AlarmClockRepository.getInstance().loadAll().get(0)));
        ShadowLooper.idleMainLooper();
        assertTrue(AlarmClockRepository.getInstance().loadAll().get(0).isOnOff());
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Removing the last widget stops the service.
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(UpdateWidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
