/*
 * Drives the alarm list end to end under Robolectric by starting MainActivity, tapping through the
 * add, edit, nap, shake, math and ring screens, and checking what lands in AlarmClockRepository
 * and in the shadow AlarmManager. The helpers carry the flow between screens: open taps a view and
 * builds the activity its intent names, deliver hands a finishing screen's result back to the
 * screen that started it, row lays out the list and returns the first alarm row, and scheduledAt
 * reads an alarm's trigger time. Tests that need stored alarms call seed before starting
 * MainActivity, and rowSwitchCancelsAndSchedules checks that such an alarm is already scheduled
 * once the app has started.
 */
package com.teltator.alarmclock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.teltator.alarmclock.activities.AddAlarmActivity;
import com.teltator.alarmclock.activities.AlarmClockAddFinishActivity;
import com.teltator.alarmclock.activities.AlarmClockEditActivity;
import com.teltator.alarmclock.activities.AlarmRingActivity;
import com.teltator.alarmclock.activities.MainActivity;
import com.teltator.alarmclock.activities.MathEditActivity;
import com.teltator.alarmclock.activities.NapEditActivity;
import com.teltator.alarmclock.activities.ShakeEditActivity;
import com.teltator.alarmclock.activities.SleepTimingActivity;
import com.teltator.alarmclock.bean.AlarmClock;
import com.teltator.alarmclock.broadcast.AlarmClockBroadcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.alarm.AlarmClockRepository;
import app.alarm.AlarmUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    /**
     * Toggle ids in Monday-to-Sunday order, scanned for a day that is not checked.
     */
    private static final int[] DAYS = {R.id.tog_btn_monday, R.id.tog_btn_tuesday, R.id.tog_btn_wednesday,
            R.id.tog_btn_thursday, R.id.tog_btn_friday, R.id.tog_btn_saturday, R.id.tog_btn_sunday};

    @Test
    public void addSavesSchedulesListsAndShowsFinishScreen_cancelSavesNothing() {
        MainActivity main = TestApp.startMain().get();
        // The alarm list is page 0 of the main pager.
        View page = alarmsPage(main);

        // Cancel path: the add screen finishes, its result is delivered, and neither the
        // repository nor the AlarmManager may hold anything afterwards.
        AddAlarmActivity add = open(main, page.findViewById(R.id.fab_add_alarm_clock), AddAlarmActivity.class);
        add.findViewById(R.id.cancel_btn).performClick();
        deliver(main, add);
        assertTrue(AlarmClockRepository.getInstance().loadAll().isEmpty());
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());

        add = open(main, page.findViewById(R.id.fab_add_alarm_clock), AddAlarmActivity.class);
        TimePicker picker = add.findViewById(R.id.add_alarm_time_picker);
        // TimePicker does not expose its minute column, so it is looked up by the platform's
        // internal id "minute" in the "android" package.
        NumberPicker minutes = picker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
        assertEquals(11, minutes.getMaxValue()); // the minute column is in 5-minute steps
        // Index 6 shows "30", because each index is five minutes: 6 × 5 = 30.
        assertEquals("30", minutes.getDisplayedValues()[6]);
        picker.setCurrentHour(7);
        // This sets the column's index, not a minute count: index 6 reads "30", which is why the
        // saved minute below is 30 and not 6.
        picker.setCurrentMinute(6);
        add.findViewById(R.id.sure_btn).performClick();
        deliver(main, add);

        List<AlarmClock> all = AlarmClockRepository.getInstance().loadAll();
        // Exactly one alarm, so the cancelled attempt left nothing behind.
        assertEquals(1, all.size());
        AlarmClock saved = all.get(0);
        assertEquals(7, saved.getHour());
        assertEquals(30, saved.getMinute());
        assertFalse(saved.isVibrate()); // the vibration setting is off by default
        // The trigger must match AlarmUtils for the stored hour, minute and weeks. scheduledAt
        // returns a Long, and a null there makes the unboxing cast throw, so a missing alarm also
        // fails the test.
        assertEquals(AlarmUtils.getNextTriggerTime(7, 30, saved.getWeeks()), (long) scheduledAt(saved.getId()));
        // Three adapter items hold one alarm: row() takes the alarm at position 1, and position 0
        // holds the bed-watch view.
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.list_view)).getAdapter().getItemCount());
        assertEquals(AlarmUtils.getCountdownText(main, saved),
                ((TextView) page.findViewById(R.id.tv_next_alarm_time)).getText().toString());

        // After the result is delivered, main starts the finish screen, which shows the countdown
        // without the jump variant of the text.
        Intent finish = shadowOf(main).getNextStartedActivity();
        assertEquals(AlarmClockAddFinishActivity.class.getName(), finish.getComponent().getClassName());
        Activity done = Robolectric.buildActivity(AlarmClockAddFinishActivity.class, finish).setup().get();
        assertEquals(AlarmUtils.getCountdownTextNoJump(main, saved),
                ((TextView) done.findViewById(R.id.tv_to_alarm_time)).getText().toString());
    }

    @Test
    public void editChangesTimeRepeatAndSnoozeInDatabaseAndAlarmManager() {
        // A one-shot alarm, since weeks is null.
        int id = seed(7, 30, null);
        // These settings are written before MainActivity starts, and the assertions on the saved
        // alarm show the edit screen copies them into it.
        RuntimeEnvironment.getApplication().getSharedPreferences("extra_weac_shared_preferences_file",
                Context.MODE_PRIVATE).edit().putInt("alarm_gradually_length", 30).putInt("alarm_auto_close", 1).commit();
        MainActivity main = TestApp.startMain().get();
        AlarmClockEditActivity edit = open(main, row(main).findViewById(R.id.ripple_view), AlarmClockEditActivity.class);

        // Opens a dialog holding a time picker; its OK button writes the time back to the edit
        // screen.
        edit.findViewById(R.id.ll_alarm_date).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.alarm_edit_change_time_picker);
        picker.setCurrentHour(8);
        picker.setCurrentMinute(45);
        dialog.findViewById(R.id.sure_btn).performClick();
        // The default-repeat switch stores weekdays as "1,2,3,4,5," with a trailing comma, and the
        // expected trigger below is computed from the same days without it.
        edit.findViewById(R.id.switch_repeat_def).performClick();

        NapEditActivity nap = open(edit, edit.findViewById(R.id.nap_llyt), NapEditActivity.class);
        ListView intervals = nap.findViewById(R.id.lv_nap_interval);
        // Position 4 of the interval list gives a 15-minute snooze interval, as asserted below.
        intervals.performItemClick(null, 4, 0);
        ListView times = nap.findViewById(R.id.lv_nap_times);
        // Position 6 of the count list gives 6 snoozes.
        times.performItemClick(null, 6, 0);
        nap.findViewById(R.id.sure_btn).performClick();
        // The nap result is delivered to the edit screen, not to main, because the edit screen
        // started it.
        deliver(edit, nap);

        // Accepting saves and finishes; its result then goes to main, which reschedules.
        edit.findViewById(R.id.ll_action_accept).performClick();
        deliver(main, edit);
        List<AlarmClock> all = AlarmClockRepository.getInstance().loadAll();
        assertEquals(1, all.size());
        AlarmClock saved = all.get(0);
        // The same id shows the edit updated the stored alarm in place rather than adding a second
        // one.
        assertEquals(id, saved.getId());
        assertEquals(8, saved.getHour());
        assertEquals(45, saved.getMinute());
        assertEquals("1,2,3,4,5,", saved.getWeeks());
        assertEquals(15, saved.getNapInterval());
        assertEquals(6, saved.getNapTimes());
        assertEquals(30, saved.getGraduallyLength());
        assertEquals(1, saved.getAutoClose());
        assertEquals(AlarmUtils.getNextTriggerTime(8, 45, "1,2,3,4,5"), (long) scheduledAt(id));
    }

    @Test
    public void timeDialogOkKeepsTimeAndWeekAheadSaysSevenDays() throws InterruptedException {
        // Today's day is still today when the alarm is set below: keep clear of midnight.
        while (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 23 && Calendar.getInstance().get(Calendar.MINUTE) >= 58) {
            Thread.sleep(1000);
        }
        Calendar now = Calendar.getInstance();
        // Converts Calendar's Sunday=1..Saturday=7 into the weeks string's Monday=1..Sunday=7:
        // Monday 2 becomes 1, and Sunday 1 becomes 7.
        int today = now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : now.get(Calendar.DAY_OF_WEEK) - 1;
        // The alarm repeats on today only, which the seven-day countdown below depends on.
        seed(7, 30, String.valueOf(today));
        MainActivity main = TestApp.startMain().get();
        AlarmClockEditActivity edit = open(main, row(main).findViewById(R.id.ripple_view), AlarmClockEditActivity.class);

        // OK without turning the picker keeps the time.
        TextView time = edit.findViewById(R.id.tv_alarm_time);
        // The displayed time before the dialog, compared after OK with the picker untouched.
        String before = time.getText().toString();
        edit.findViewById(R.id.ll_alarm_date).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        assertEquals(before, time.getText().toString());

        // The alarm is set to the current minute of today, its only day: it next rings in 7 days.
        // That holds for the rest of this minute only, so start early in one.
        while (Calendar.getInstance().get(Calendar.SECOND) > 40) {
            Thread.sleep(1000);
        }
        // Read after the wait, so at least 19 seconds of this minute remain for the countdown to
        // read 7 days.
        now = Calendar.getInstance();
        edit.findViewById(R.id.ll_alarm_date).performClick();
        TimePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.alarm_edit_change_time_picker);
        picker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(now.get(Calendar.MINUTE));
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        // The expected countdown text, built from the app's own format string with 7.
        String sevenDays = String.format(main.getString(R.string.countdown_day), 7);
        assertEquals(sevenDays, ((TextView) edit.findViewById(R.id.time_picker_tv)).getText().toString());

        // Another day on and off again: the countdown is shown for today's day alone.
        for (int day : DAYS) {
            ToggleButton toggle = edit.findViewById(day);
            // Today's toggle is already checked, so the first unchecked day is a different one;
            // with only one day seeded, such a day always exists.
            if (!toggle.isChecked()) {
                toggle.performClick();
                toggle.performClick();
                break;
            }
        }
        assertEquals(sevenDays, ((TextView) edit.findViewById(R.id.time_picker_tv)).getText().toString());

        edit.findViewById(R.id.ll_action_accept).performClick();
        deliver(main, edit);
        // The only alarm, updated by the accept.
        AlarmClock saved = AlarmClockRepository.getInstance().loadAll().get(0);
        assertEquals(now.get(Calendar.HOUR_OF_DAY), saved.getHour());
        assertEquals(now.get(Calendar.MINUTE), saved.getMinute());
        Intent finish = shadowOf(main).getNextStartedActivity();
        Activity done = Robolectric.buildActivity(AlarmClockAddFinishActivity.class, finish).setup().get();
        // The finish screen shows the same 7-day countdown.
        assertEquals(sevenDays, ((TextView) done.findViewById(R.id.tv_to_alarm_time)).getText().toString());
    }

    @Test
    public void bedWatchOpensSleepClock_editMethodRowsPreviewAndDelete() {
        int id = seed(7, 30, null);
        MainActivity main = TestApp.startMain().get();
        RecyclerView list = alarmsPage(main).findViewById(R.id.list_view);
        // Called only for its looper idle, so the list is laid out and position 0 has a view
        // holder.
        row(main);
        // Position 0 of the list holds the bed-watch icon.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_bed_watch).performClick();
        assertEquals(SleepTimingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Shake 50 times, then math at the hardest level: the label shows each, the save keeps both.
        AlarmClockEditActivity edit = open(main, row(main).findViewById(R.id.ripple_view), AlarmClockEditActivity.class);
        TextView value = edit.findViewById(R.id.tv_alarm_method_value);
        ShakeEditActivity shake = open(edit, edit.findViewById(R.id.ll_alarm_skake), ShakeEditActivity.class);
        ((ListView) shake.findViewById(R.id.lv_shake_count)).performItemClick(null, 5, 0);
        deliver(edit, shake);
        assertEquals(main.getString(R.string.times_50), value.getText().toString());
        MathEditActivity math = open(edit, edit.findViewById(R.id.ll_alarm_math), MathEditActivity.class);
        math.findViewById(R.id.ll_math_level_04).performClick();
        deliver(edit, math);
        assertEquals(main.getString(R.string.hard), value.getText().toString());
        edit.findViewById(R.id.ll_action_accept).performClick();
        deliver(main, edit);
        AlarmClock saved = AlarmClockRepository.getInstance().loadAll().get(0);
        // Math was picked last, so it is the method, while the shake count chosen earlier is still
        // kept.
        assertEquals("alarm_math", saved.getMethod());
        assertEquals(50, saved.getShakeCount());
        assertEquals(4, saved.getMathLevel());

        // Code, then the preview: it rings the code alarm, closes by its button and leaves no after-screen.
        edit = open(main, row(main).findViewById(R.id.ripple_view), AlarmClockEditActivity.class);
        // Waits out the same 600 ms double-tap guard that open uses, because this tap does not go
        // through open.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        edit.findViewById(R.id.ll_alarm_code).performClick();
        edit.findViewById(R.id.ll_alarm_preview).performClick();
        Intent preview = shadowOf(edit).getNextStartedActivity();
        // Open type 2 marks the preview launch.
        assertEquals(2, preview.getIntExtra("alarm_ring_open_type", 0));
        assertEquals("alarm_code", ((AlarmClock) preview.getParcelableExtra("alarm_clock")).getMethod());
        // Clears earlier queued starts so that the null check after closing the ring screen only
        // sees what that screen starts.
        shadowOf(main).clearNextStartedActivities();
        // Every media source reports a 1000 ms duration and no preparation delay, so the ring
        // screen's player can be prepared for any ring.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<AlarmRingActivity> ring = Robolectric.buildActivity(AlarmRingActivity.class, preview).setup();
        // The preview hides the snooze button.
        assertFalse(ring.get().findViewById(R.id.btn_ring_nap).isShown());
        ring.get().findViewById(R.id.btn_ring_close).performClick();
        assertTrue(ring.get().isFinishing());
        assertNull(shadowOf(ring.get()).getNextStartedActivity());
        // Nor does it arm the wake-up confirm: the alarm keeps its own ring.
        assertEquals(AlarmUtils.getNextTriggerTime(7, 30, saved.getWeeks()), (long) scheduledAt(id));
        ring.destroy();

        // Delete finishes the edit screen; once its result reaches main, the row and its alarm are
        // gone.
        edit.findViewById(R.id.ll_alarm_delete).performClick();
        deliver(main, edit);
        assertTrue(AlarmClockRepository.getInstance().loadAll().isEmpty());
        assertNull(scheduledAt(id));
    }

    @Test
    public void rowSwitchCancelsAndSchedules() {
        int id = seed(7, 30, null);
        MainActivity main = TestApp.startMain().get();
        // Starting the app already scheduled the seeded alarm.
        assertNotNull(scheduledAt(id));

        row(main).findViewById(R.id.toggle_btn).performClick();
        // Idles the looper so work the toggle posts has run before the repository and the
        // AlarmManager are read.
        ShadowLooper.idleMainLooper();
        assertFalse(AlarmClockRepository.getInstance().loadAll().get(0).isOnOff());
        assertNull(scheduledAt(id));

        row(main).findViewById(R.id.toggle_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AlarmClockRepository.getInstance().loadAll().get(0).isOnOff());
        // The rescheduled time is the same one-shot time the seed had.
        assertEquals(AlarmUtils.getNextTriggerTime(7, 30, null), (long) scheduledAt(id));
    }

    @Test
    public void swipeDeletesAndUndoRestores() {
        int id = seed(7, 30, null);
        MainActivity main = TestApp.startMain().get();
        RecyclerView list = alarmsPage(main).findViewById(R.id.list_view);
        View row = row(main);

        // A finger drags the row to the right across most of the list's width.
        float y = row.getTop() + row.getHeight() / 2f;
        // The base time for every event's down time and event time.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 8; i++) {
            // Each move goes one tenth of the list width further; with a width of 1000, the eighth
            // move reaches x = 810.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 10 + i * list.getWidth() / 10f, y, 0));
        }
        // Lifts at the last move's x, 450 ms after the touch went down.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, 10 + 8 * list.getWidth() / 10f, y, 0));
        // Two seconds let the swipe's animation and the deletion finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(AlarmClockRepository.getInstance().loadAll().isEmpty());
        assertNull(scheduledAt(id));

        // The undo bar is a PopupWindow, found through the application shadow.
        PopupWindow undo = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(undo.isShowing());
        undo.getContentView().findViewById(R.id.ll_alarm_undo).performClick();
        assertFalse(undo.isShowing());
        ShadowLooper.idleMainLooper();
        List<AlarmClock> all = AlarmClockRepository.getInstance().loadAll();
        assertEquals(1, all.size());
        // The restored alarm's id is read back from the repository rather than assumed to be the
        // old one.
        assertEquals(AlarmUtils.getNextTriggerTime(7, 30, null), (long) scheduledAt(all.get(0).getId()));
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /** An alarm stored before the app starts, as the add screen builds it. */
    private static int seed(int hour, int minute, String weeks) {
        // Built field by field with the values the tests rely on; weeks may be null for a one-shot
        // alarm.
        AlarmClock alarm = new AlarmClock();
        alarm.setHour(hour);
        alarm.setMinute(minute);
        alarm.setWeeks(weeks);
        // The repeat label comes from the app's resources, so it matches the running locale.
        alarm.setRepeat(RuntimeEnvironment.getApplication().getString(R.string.repeat_once));
        alarm.setTag("Wake");
        alarm.setRingName("Default");
        alarm.setRingUrl("default_ring_url");
        alarm.setMethod("alarm_default");
        alarm.setVolume(5);
        alarm.setOnOff(true);
        AlarmClockRepository.getInstance().save(alarm);
        // The id read after save; tests compare it with stored ids and with the PendingIntent
        // request code.
        return alarm.getId();
    }

    private static View alarmsPage(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.fragment_container);
        // Asks the pager's adapter for the page-0 fragment and takes its view.
        return ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
    }

    /** The first alarm row of the list as laid out on the screen. */
    private static View row(MainActivity main) {
        // Lets posted layout and adapter work run, so that view holders exist before the lookup.
        ShadowLooper.idleMainLooper();
        RecyclerView list = alarmsPage(main).findViewById(R.id.list_view);
        // Position 1 is the first alarm, because position 0 holds the bed-watch view.
        return list.findViewHolderForAdapterPosition(1).itemView;
    }

    /** Taps view (past the double-tap guard) and starts the screen it asks for. */
    private static <T extends Activity> T open(Activity from, View view, Class<T> screen) {
        // 600 ms of idle time lets this tap pass the screen's double-tap guard.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the class makes a wrong tap fail here rather than later, when a wrong screen
        // would be built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the screen's views are ready to use.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The finished screen's result goes back to the one that started it. */
    private static void deliver(Activity to, Activity finished) {
        // A result is only final once the screen has finished, so an unfinished screen fails here.
        assertTrue(finished.isFinishing());
        // The finished screen's own intent stands in as the request, together with the code and
        // data it set.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Runs what onActivityResult posted, such as list refreshes and rescheduling.
        ShadowLooper.idleMainLooper();
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** When the alarm with this id rings (its AlarmClockBroadcast), or null when none is set. */
    private static Long scheduledAt(int id) {
        // Other alarms may share a request code, so both the code and the target class must match.
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            ShadowPendingIntent pending = shadowOf(alarm.operation);
            if (pending.getRequestCode() == id && AlarmClockBroadcast.class.getName()
                    .equals(pending.getSavedIntent().getComponent().getClassName())) {
                // The trigger time in epoch milliseconds.
                return alarm.getTriggerAtMs();
            }
        }
        // Null means the alarm is not scheduled, which the delete and switch-off checks rely on.
        return null;
    }
}
