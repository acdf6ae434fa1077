/*
 * Robolectric tests for the stopwatch and timer pages under the main screen's tab_wea tab, the
 * stopwatch's background notification, and the TimeActivity and TimerActivity hosts. The stopwatch
 * is driven through touch events because its buttons act on touch down, and it reads the real
 * clock, so runFor sleeps before idling. The timer is read through the countdown service's own
 * thread, so awaitTick polls until the expected value shows. Scheduled alarms are checked on the
 * AlarmManager shadow, and started activities on the main activity's shadow.
 */
package com.teltator.alarmclock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.teltator.alarmclock.activities.CustomTimerEditActivity;
import com.teltator.alarmclock.activities.MainActivity;
import com.teltator.alarmclock.activities.QuickTimerEditActivity;
import com.teltator.alarmclock.activities.TimeActivity;
import com.teltator.alarmclock.activities.TimerActivity;
import com.teltator.alarmclock.activities.TimerOnTimeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StopwatchTimerTest {

    @Test
    public void stopwatchStartsLapsStopsAfterConfirmAndResets() throws Exception {
        // Stored before main starts, so stopping is expected to ask for confirmation.
        RuntimeEnvironment.getApplication().getSharedPreferences("extra_weac_shared_preferences_file",
                Context.MODE_PRIVATE).edit().putBoolean("warn_on_stop", true).commit();
        MainActivity main = TestApp.startMain().get();
        main.findViewById(R.id.tab_wea).performClick();
        ShadowLooper.idleMainLooper();
        View page = main.getSupportFragmentManager().findFragmentByTag("stop_fragment").getView();
        assertTrue(page.isShown());
        TextView total = page.findViewById(R.id.session_time_display);
        ListView laps = page.findViewById(R.id.listview);
        View start = page.findViewById(R.id.start_button);
        View stop = page.findViewById(R.id.stop_button);
        // The display before any start, compared against after reset.
        String zero = total.getText().toString();

        tap(start);
        tap(page.findViewById(R.id.lap_button));
        // One lap tap is expected to leave two rows, not counting footers.
        assertEquals(2, laps.getCount() - laps.getFooterViewsCount());

        // Back on the confirm dialog declines the stop: the display runs on.
        tap(stop);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Read while the dialog is showing, before back is pressed.
        String frozen = total.getText().toString();
        confirm.onBackPressed();
        // After back, the display must have moved on from the value read while the dialog showed.
        assertNotEquals(frozen, runFor(total));
        assertTrue(stop.isShown());

        tap(stop);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String stopped = runFor(total);
        // Two reads a run apart give the same text, so the display has stopped.
        assertEquals(stopped, runFor(total));
        assertTrue(start.isShown());
        assertFalse(stop.isShown());

        // Reset is clicked, not tapped.
        page.findViewById(R.id.reset_button).performClick();
        assertEquals(zero, total.getText().toString());
        // Reset clears every lap row.
        assertEquals(0, laps.getCount() - laps.getFooterViewsCount());
    }

    @Test
    public void runningStopwatchIsNotifiedWhileTheAppIsInTheBackground() {
        ActivityController<MainActivity> controller = TestApp.startMain();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_wea).performClick();
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        controller.pause().stop();
        // Backgrounding a stopwatch that was never started must post nothing under id 102.
        assertNull(shadowOf(notifications).getNotification(102));
        controller.restart().resume();
        tap(main.getSupportFragmentManager().findFragmentByTag("stop_fragment").getView().findViewById(R.id.start_button));
        controller.pause().stop();
        Notification shown = shadowOf(notifications).getNotification(102);
        assertEquals(R.layout.notification_stop_watch, shown.contentView.getLayoutId());
        // The ticks put the time on the views sent (every 500 ticks of 61 ms), which do not grow
        // from one send to the next.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        // The same Parcel is reused: setDataSize(0) empties it before the second write, so the two
        // sizes compare like for like.
        Parcel sent = Parcel.obtain();
        shown.contentView.writeToParcel(sent, 0);
        int size = sent.dataSize();
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        sent.setDataSize(0);
        shown.contentView.writeToParcel(sent, 0);
        // Equal sizes show the views sent do not pile up actions from one send to the next.
        assertEquals(size, sent.dataSize());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // 0 is the default, so 1 shows the notification asks main for page 1.
        assertEquals(1, tap.getIntExtra("go_pager", 0));
        controller.restart().resume();
        // Coming back to the foreground removes the notification.
        assertNull(shadowOf(notifications).getNotification(102));
    }

    @Test
    public void quickTimerTicksToItsEndThenRingsAndResets() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Auto-scheduling fires each alarm when the looper's clock reaches its time, so the
        // timer's end alarm goes off within this test.
        ShadowAlarmManager.setAutoSchedule(true);
        MainActivity main = TestApp.startMain().get();
        View page = openTimer(main);
        TextView left = page.findViewById(R.id.tv_timer_time);

        page.findViewById(R.id.btn_quick_timer).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        QuickTimerEditActivity quick = Robolectric.buildActivity(QuickTimerEditActivity.class, edit).setup().get();
        quick.findViewById(R.id.quick_ll_noodles).performClick();
        quick.findViewById(R.id.sure_btn).performClick();
        shadowOf(main).receiveResult(edit, shadowOf(quick).getResultCode(), shadowOf(quick).getResultIntent());
        // The noodles preset is expected to set three minutes.
        assertEquals("00:03:00", left.getText().toString());

        page.findViewById(R.id.btn_timer_start).performClick();
        // One minute of looper time; the display then comes from the service's thread, so
        // awaitTick polls for it.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        awaitTick(left, "00:02:00");
        // No ringing screen has started one minute in.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The alarm AlarmUtils.scheduleTimer set goes off when the clock reaches the end.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        Intent ring = shadowOf(main).getNextStartedActivity();
        assertEquals(TimerOnTimeActivity.class.getName(), ring.getComponent().getClassName());
        // Creating the ringing screen is expected to reset the page to its three minutes and to
        // its start and quick buttons.
        Robolectric.buildActivity(TimerOnTimeActivity.class, ring).setup();
        assertEquals("00:03:00", left.getText().toString());
        assertTrue(page.findViewById(R.id.btn_timer_start).isShown());
        assertTrue(page.findViewById(R.id.btn_quick_timer).isShown());
    }

    @Test
    public void customTimerPausesAndResumesWithTheTimeLeft() {
        MainActivity main = TestApp.startMain().get();
        View page = openTimer(main);
        TextView left = page.findViewById(R.id.tv_timer_time);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));

        page.findViewById(R.id.btn_custom_timer).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        CustomTimerEditActivity custom = Robolectric.buildActivity(CustomTimerEditActivity.class, edit).setup().get();
        TimePicker picker = custom.findViewById(R.id.tp_custom_timer);
        // One hour and thirty minutes is 01:30:00 on the page.
        picker.setHour(1);
        picker.setMinute(30);
        custom.findViewById(R.id.sure_btn).performClick();
        shadowOf(main).receiveResult(edit, shadowOf(custom).getResultCode(), shadowOf(custom).getResultIntent());
        assertEquals("01:30:00", left.getText().toString());

        page.findViewById(R.id.btn_timer_start).performClick();
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        page.findViewById(R.id.btn_timer_pause).performClick();
        // Ten minutes after start, pausing leaves 01:20:00.
        assertEquals("01:20:00", left.getText().toString());
        // While paused no alarm is scheduled, so the ten idle minutes that follow must not count.
        assertNull(alarms.peekNextScheduledAlarm());

        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        page.findViewById(R.id.btn_timer_start).performClick();
        assertEquals("01:20:00", left.getText().toString());
        // Restarting with 80 minutes left schedules the end at now plus 4,800,000 ms, allowed to
        // be up to one second off.
        assertEquals(SystemClock.elapsedRealtime() + 80 * 60 * 1000L, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);
    }

    @Test
    public void timeAndTimerActivitiesOpenByIntentAndRunTheTimer() {
        // Binds the countdown service through TestApp before either host is built.
        TestApp.bindCountDownService();
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (Class<? extends Activity> host : Arrays.asList(TimeActivity.class, TimerActivity.class)) {
            Activity page = Robolectric.buildActivity(host, new Intent(RuntimeEnvironment.getApplication(), host)).setup().get();
            page.findViewById(R.id.btn_timer_start).performClick();
            assertTrue(page.findViewById(R.id.btn_timer_pause).isShown());
            // Starting schedules an alarm whose PendingIntent opens TimerOnTimeActivity.
            assertEquals(TimerOnTimeActivity.class.getName(), shadowOf(shadowOf(alarmManager).peekNextScheduledAlarm()
                    .operation).getSavedIntent().getComponent().getClassName());
            page.findViewById(R.id.btn_timer_reset).performClick();
            // Reset cancels that alarm, leaving none scheduled for the next host.
            assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        }
    }

    /** Tab 2, then the switch from the stopwatch to the timer. */
    private static View openTimer(MainActivity main) {
        main.findViewById(R.id.tab_wea).performClick();
        main.findViewById(R.id.fl_btn_timer_enter).performClick();
        ShadowLooper.idleMainLooper();
        // Clears activities started while the page opens, so later getNextStartedActivity checks
        // see only those the test causes.
        shadowOf(main).clearNextStartedActivities();
        View page = main.getSupportFragmentManager().findFragmentByTag("timer_fragment").getView();
        assertTrue(page.isShown());
        return page;
    }

    /** The stopwatch's buttons act on touch down, not on click. */
    private static void tap(View button) {
        // A DOWN and an UP at (0, 0), then an idle, so work posted by the press runs.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The stopwatch reads the wall clock: lets some of it pass, and the display's ticks run. */
    private static String runFor(TextView display) throws InterruptedException {
        // Thirty real milliseconds pass, so the wall-clock reading changes, then a second of
        // looper time lets the display redraw.
        Thread.sleep(30);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return display.getText().toString();
    }

    /** CountDownService ticks once a second of real time, on its own thread. */
    private static void awaitTick(TextView display, String expected) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about ten seconds, idling the main looper each time so
        // the service's posted text is applied.
        for (int i = 0; i < 100 && !expected.equals(display.getText().toString()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(expected, display.getText().toString());
    }
}
