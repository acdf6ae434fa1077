/*
 * Runs the alarm app end to end under Robolectric. Each test saves and schedules an alarm through
 * alarm(), fires its AlarmManager entry through fire(), which runs the broadcast and hands back
 * the screen it started, and builds ring screens through open(). Every screen open() builds is
 * kept in rings so tearDown destroys it. setUp clears the statics shared across tests. The test
 * class also subscribes itself to the event bus to count list refreshes. Entries are looked up by
 * PendingIntent request code: the alarm's id for its ring or wake-up confirm, and the negated id
 * for its snooze.
 */
package com.teltator.alarmclock;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.teltator.alarmclock.activities.AlarmClockNapNotificationActivity;
import com.teltator.alarmclock.activities.AlarmCloseAfterActivity;
import com.teltator.alarmclock.activities.AlarmRingActivity;
import com.teltator.alarmclock.activities.AlarmUpConfirmActivity;
import com.teltator.alarmclock.activities.MainActivity;
import com.teltator.alarmclock.bean.AlarmClock;
import com.teltator.alarmclock.bean.Event.AlarmClockUpdateEvent;
import com.teltator.alarmclock.broadcast.AlarmClockBroadcast;
import com.teltator.alarmclock.broadcast.LockScreenBroadcastReceiver;
import com.teltator.alarmclock.service.DaemonService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.alarm.AlarmAudioPlayer;
import app.alarm.AlarmClockRepository;
import app.alarm.AlarmStatus;
import app.alarm.AlarmUtils;
import app.alarm.InstanceHolder;
import app.alarm.WakeLockUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest {
    private Application app;
    private AlarmManager alarmManager;
    /**
     * Counted by onAlarmListRefresh, and only while a test has this object registered on the bus.
     */
    private int refreshes;
    /**
     * Every ring screen a test builds, in order; the last one is the current screen.
     */
    private final List<ActivityController<AlarmRingActivity>> rings = new ArrayList<>();

    @Before
    public void setUp() throws ReflectiveOperationException {
        app = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The host's part: MediaPlayer under Robolectric plays what it is told of; long, as the
        // shadow spins on a looping ring that comes round while the clock is run on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Robolectric keeps statics between tests: the ring state and the event bus (with the
        // screens of other tests on it) start empty, as in a new process.
        AlarmStatus.startTime = 0;
        AlarmStatus.state = 0;
        // Nulls the held wake lock so a lock left by an earlier test's screen cannot make the
        // held/not-held checks pass or fail.
        ReflectionHelpers.setStaticField(WakeLockUtil.class, "wakeLock", null);
        // The bus is a private static field, so it is reached by reflection and set with a null
        // target.
        Field bus = InstanceHolder.class.getDeclaredField("bus");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** An alarm two hours from now, saved and scheduled as the edit screen does. */
    private AlarmClock alarm(String method, String weeks) {
        // Two hours ahead keeps the ring in the future; only hour and minute are stored, so at
        // 23:30 the alarm is set for 01:30, which falls on the next day.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        AlarmClock a = new AlarmClock();
        a.setHour(at.get(Calendar.HOUR_OF_DAY));
        a.setMinute(at.get(Calendar.MINUTE));
        // A null weeks string makes a one-off alarm; "1,2,3,4,5,6,7" makes one that rings every
        // day, and the repeat label follows the same choice.
        a.setWeeks(weeks);
        a.setRepeat(app.getString(weeks == null ? R.string.repeat_once : R.string.every_day));
        a.setTag("Wake");
        a.setRingUrl("default_ring_url");
        a.setVolume(5);
        a.setVibrate(true);
        a.setMethod(method);
        // These counts are what the tests rely on: two math problems, three shakes, a 5-minute
        // snooze allowed once.
        a.setMathCount(2);
        a.setMathLevel(1);
        a.setShakeCount(3);
        a.setNap(true);
        a.setNapInterval(5);
        a.setNapTimes(1);
        a.setOnOff(true);
        // Large values keep the gradual rise and the auto-close from ending a ring while a test
        // runs the clock on; the code-alarm test lowers them.
        a.setAutoClose(100);
        a.setGraduallyLength(100);
        AlarmClockRepository.getInstance().save(a);
        // Scheduled after save, since the tests read a.getId() afterwards as the request code of
        // this entry.
        AlarmUtils.scheduleAlarm(app, a);
        return a;
    }

    private ScheduledAlarm scheduled(int requestCode) {
        for (ScheduledAlarm s : shadowOf(alarmManager).getScheduledAlarms()) {
            // Entries set without a PendingIntent have a null operation and are skipped.
            if (s.operation != null && shadowOf(s.operation).getRequestCode() == requestCode) {
                return s;
            }
        }
        // Null means no entry is left under that code, which the tests use to check that an alarm
        // was cancelled.
        return null;
    }

    /** Fires the alarm set under this request code: its PendingIntent goes to AlarmClockBroadcast. Returns the screen it opens, or null. */
    private Intent fire(int requestCode) {
        ScheduledAlarm s = scheduled(requestCode);
        assertNotNull("nothing scheduled under " + requestCode, s);
        shadowOf(alarmManager).fireAlarm(s);
        // Runs the work the broadcast queued on the main thread before the started screen is read.
        ShadowLooper.idleMainLooper();
        // Takes the screen off Robolectric's queue of started activities, so each one is read
        // once; null when the broadcast opened nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private AlarmRingActivity ring(AlarmClock a) {
        Intent open = fire(a.getId());
        assertEquals(AlarmRingActivity.class.getName(), open.getComponent().getClassName());
        return open(open);
    }

    private AlarmRingActivity open(Intent ringScreen) {
        // setup() takes the screen through create, start and resume.
        rings.add(Robolectric.buildActivity(AlarmRingActivity.class, ringScreen).setup());
        return rings.get(rings.size() - 1).get();
    }

    /** The ring screens close as the system would close them, which stops the ring and frees the wake lock. */
    @After
    public void tearDown() {
        for (ActivityController<AlarmRingActivity> ring : rings) {
            ring.destroy();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void assertClosedToNextAlarmScreen(AlarmRingActivity ring) {
        assertTrue(ring.isFinishing());
        // Closing a ring screen should always lead to the screen that shows the next alarm.
        assertEquals(AlarmCloseAfterActivity.class.getName(),
                shadowOf(ring).getNextStartedActivity().getComponent().getClassName());
    }

    @Subscribe
    public void onAlarmListRefresh(AlarmClockUpdateEvent event) {
        refreshes++;
    }

    @Test
    public void firedOneOffAlarmSwitchesOffRefreshesListAndRings() throws Exception {
        AlarmClock a = alarm("alarm_default", null);
        // Registered only around the firing, so refreshes counts just the events that the ring
        // itself posts.
        InstanceHolder.getInstance().register(this);
        AlarmRingActivity ring = ring(a);
        InstanceHolder.getInstance().unregister(this);

        // The only saved alarm is at index 0; a one-off alarm switches itself off once it rings.
        assertFalse(AlarmClockRepository.getInstance().loadAll().get(0).isOnOff());
        assertEquals(1, refreshes);
        // 0 marks a ring opened straight from the alarm; a ring that the wake-up confirm screen
        // opens carries 1.
        assertEquals(0, ring.getIntent().getIntExtra("alarm_ring_open_type", -1));
        assertEquals("Wake", text(ring.getWindow().getDecorView(), R.id.tv_ring_tag));
        assertTrue(ring.findViewById(R.id.btn_ring_nap).isShown());

        // A second alarm firing later opens a new ring screen in place of this one.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent second = fire(alarm("alarm_default", null).getId());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, second.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With a standard launch mode, CLEAR_TOP finishes the existing ring screen and starts a
        // new instance, rather than handing the intent to the old one.
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, app.getPackageManager()
                .getActivityInfo(second.getComponent(), 0).launchMode);
        ring = open(second);
        ring.findViewById(R.id.btn_ring_close).performClick();
        assertClosedToNextAlarmScreen(ring);
    }

    @Test
    public void mathAlarmIsDismissedBySolvingOnTheKeyPad() {
        AlarmRingActivity ring = ring(alarm("alarm_math", "1,2,3,4,5,6,7"));
        // A repeating alarm is armed again for its next day as it fires.
        assertNotNull(scheduled(AlarmClockRepository.getInstance().loadAll().get(0).getId()));
        assertFalse(ring.findViewById(R.id.btn_ring_close).isShown());
        GridView pad = ring.findViewById(R.id.gv_ring_key_pad);
        // A cell the grid recycles shows only its new key: back, then equal, then the digit 1.
        View cell = pad.getAdapter().getView(3, null, pad);
        assertEquals(View.GONE, pad.getAdapter().getView(7, cell, pad).findViewById(R.id.iv_clac_back).getVisibility());
        pad.getAdapter().getView(0, cell, pad);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.tv_calc_number).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.iv_clac_equal).getVisibility());
        // n counts the problems left, from mathCount 2 down to 1.
        for (int n = 2; n > 0; n--) {
            assertEquals(String.format(ring.getString(R.string.ring_problems_left), n),
                    text(ring.getWindow().getDecorView(), R.id.tv_ring_method_info));
            // The lookahead split keeps the sign on the second operand: "15-3" gives "15" and
            // "-3", and parseInt reads "+7" or "-3", so the sum 15 + (-3) = 12 is the answer for
            // either operator.
            String[] q = text(ring.getWindow().getDecorView(), R.id.tv_ring_problem).split("(?=[+-])");
            int answer = Integer.parseInt(q[0]) + Integer.parseInt(q[1]);
            // A wrong answer is cleared and the same problem stays.
            press(pad, String.valueOf(answer + 1));
            press(pad, "=");
            assertEquals("", text(ring.getWindow().getDecorView(), R.id.tv_ring_answer));
            assertFalse(ring.isFinishing());
            press(pad, String.valueOf(answer));
            press(pad, "=");
        }
        assertClosedToNextAlarmScreen(ring);
    }

    /** Types the digits (or "=") on the CalculatorKeyAdapter key pad. */
    private static void press(GridView pad, String keys) {
        // Each character is looked up among the cells the grid has laid out; if several match, the
        // last is used, and a missing key fails the test.
        for (char key : keys.toCharArray()) {
            int found = -1;
            for (int p = 0; p < pad.getChildCount(); p++) {
                View v = pad.getChildAt(p);
                if (key == '=' ? v.findViewById(R.id.iv_clac_equal).isShown()
                        : v.findViewById(R.id.tv_calc_number).isShown() && text(v, R.id.tv_calc_number).equals("" + key)) {
                    found = p;
                }
            }
            if (found < 0) {
                fail("no key " + key);
            }
            pad.performItemClick(pad.getChildAt(found), found, 0);
        }
    }

    @Test
    public void shakeAlarmIsDismissedByShaking() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric has no accelerometer by default, so one is added before the ring screen asks
        // for it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AlarmRingActivity ring = ring(alarm("alarm_shake", null));
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Three rounds match the alarm's shakeCount of 3; the screen must still be open before
        // each one.
        for (int n = 0; n < 3; n++) {
            assertFalse(ring.isFinishing());
            // One shake: a strong push, then back to rest; holding still counts nothing.
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{20, 0, 9.8f}).build());
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{20, 0, 9.8f}).build());
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, 9.8f}).build());
        }
        assertClosedToNextAlarmScreen(ring);
    }

    @Test
    public void snoozeRearmsAtMinusIdUpToNapTimesAndItsNotificationCancelsIt() {
        AlarmClock a = alarm("alarm_default", "1,2,3,4,5,6,7");
        AlarmRingActivity ring = ring(a);
        // Taken before the click, so the snooze time is measured from a moment no later than the
        // press.
        long before = System.currentTimeMillis();
        ring.findViewById(R.id.btn_ring_nap).performClick();
        assertTrue(ring.isFinishing());
        ScheduledAlarm snooze = scheduled(-a.getId());
        // The snooze lies 5 minutes ahead, napInterval of 5, with a minute allowed for clock
        // drift.
        assertTrue(Math.abs(snooze.triggerAtTime - before - 5 * 60 * 1000L) < 60 * 1000L);
        Intent snoozeFires = shadowOf(snooze.operation).getSavedIntent();
        assertEquals(1, snoozeFires.getIntExtra("nap_ran_times", 0));

        // The snooze notification opens the snooze-cancel screen.
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(a.getId());
        Intent cancel = shadowOf(notice.contentIntent).getSavedIntent();
        Robolectric.buildActivity(AlarmClockNapNotificationActivity.class, cancel).setup();
        // Opening the cancel screen removes the snooze entry.
        assertNull(scheduled(-a.getId()));
        // A snooze arms no wake-up confirm: the alarm keeps its own ring.
        assertFalse(shadowOf(scheduled(a.getId()).operation).getSavedIntent().hasExtra("is_up_confirm"));

        // The snooze, once it rings, was the last one allowed (napTimes 1).
        new AlarmClockBroadcast().onReceive(app, snoozeFires);
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(1, again.getIntExtra("nap_ran_times", 0));
        AlarmRingActivity last = open(again);
        // nap_ran_times has reached napTimes 1, so the ring offers no snooze button.
        assertFalse(last.findViewById(R.id.btn_ring_nap).isShown());
    }

    @Test
    public void notificationSkipsOneRingAndOpensTimerOrStopwatch() {
        AlarmClock a = alarm("alarm_default", "1,2,3,4,5,6,7");
        // The app's own notification posted under id 100, not one tied to any alarm.
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(100);
        // The RemoteViews are inflated into real views so that their click handlers can be run.
        View shown = notice.contentView.apply(app, new FrameLayout(app));
        shown.findViewById(R.id.iv_notif_timer).performClick();
        // go_pager chooses the main screen's page: 2 for the timer, 1 for the stopwatch.
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("go_pager", 0));
        shown.findViewById(R.id.iv_notif_stop_watch).performClick();
        Intent stopwatch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), stopwatch.getComponent().getClassName());
        assertEquals(1, stopwatch.getIntExtra("go_pager", 0));

        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(AlarmUtils.getNextTriggerTime(a.getHour(), a.getMinute(), a.getWeeks()));
        assertTrue(text(shown, R.id.tv_alarm_date).startsWith(AlarmUtils.getShortWeekName(next)));

        shown.findViewById(R.id.iv_jump_next_alarm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AlarmClockRepository.getInstance().loadAll().get(0).isOnJump());
        // The notification now names the ring after the skipped one.
        next.add(Calendar.DATE, 1);
        shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(100).contentView.apply(app, new FrameLayout(app));
        assertTrue(text(shown, R.id.tv_alarm_date).startsWith(AlarmUtils.getShortWeekName(next)));

        // The skipped ring does not ring; the alarm is armed again, no longer skipping.
        assertNull(fire(a.getId()));
        assertFalse(AlarmClockRepository.getInstance().loadAll().get(0).isOnJump());
        assertNotNull(scheduled(a.getId()));
        // The next firing rings normally again.
        assertNotNull(ring(a));
    }

    @Test
    public void codeAlarmRisesGraduallyIsSilencedByVolumeKeySnoozesItselfAndClosesOnTheCode() {
        AlarmClock a = alarm("alarm_code", null);
        // Lowered after saving and scheduled again: a 60-second rise and a 2-minute auto-close.
        a.setGraduallyLength(60);
        a.setAutoClose(2);
        AlarmUtils.scheduleAlarm(app, a);
        AlarmRingActivity ring = ring(a);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume starts low and, after graduallyLength 60 seconds, has reached the alarm's
        // volume of 5.
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) < 2);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The player is private, so it is read by reflection.
        MediaPlayer sound = ReflectionHelpers.getField(AlarmAudioPlayer.getInstance(app), "mediaPlayer");
        assertTrue(sound.isPlaying());
        ring.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // END means the player was released, not only paused, while the ring screen stays open.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
        assertFalse(ring.isFinishing());

        // Unanswered for autoClose minutes, it snoozes; the snooze rings and the code typed back closes it.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertTrue(ring.isFinishing());
        // The self-snooze is armed under the negated id, like a snooze the user picks.
        AlarmRingActivity again = open(fire(-a.getId()));
        String code = text(again.getWindow().getDecorView(), R.id.tv_ring_problem);
        press(again.findViewById(R.id.gv_ring_key_pad), code + "=");
        assertClosedToNextAlarmScreen(again);
    }

    @Test
    public void closedRingArmsWakeUpConfirmThatClosesOnConfirmElseRingsAfterFiveMinutes() {
        AlarmClock a = alarm("alarm_default", "1,2,3,4,5,6,7");
        AlarmRingActivity ring = ring(a);
        long closed = System.currentTimeMillis();
        ring.findViewById(R.id.btn_ring_close).performClick();
        assertClosedToNextAlarmScreen(ring);
        ScheduledAlarm up = scheduled(a.getId());
        // The confirm is set for exactly 5 minutes after the close, within one second.
        assertTrue(Math.abs(up.triggerAtTime - closed - 5 * 60 * 1000L) < 1000L);
        assertTrue(shadowOf(up.operation).getSavedIntent().getBooleanExtra("is_up_confirm", false));

        // Firing the same request code now opens the confirm screen instead of a ring.
        Intent confirm = fire(a.getId());
        assertEquals(AlarmUpConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // The repeating alarm is armed again for its next ring.
        assertEquals(AlarmUtils.getNextTriggerTime(a.getHour(), a.getMinute(), a.getWeeks()),
                scheduled(a.getId()).triggerAtTime);
        AlarmUpConfirmActivity answered = Robolectric.buildActivity(AlarmUpConfirmActivity.class, confirm).setup().get();
        answered.findViewById(R.id.btn_confirm).performClick();
        assertTrue(answered.isFinishing());
        // Once answered the device may sleep again.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // So may it when the screen is closed some other way.
        Robolectric.buildActivity(AlarmUpConfirmActivity.class, confirm).setup().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Left unanswered, nothing happens for 4 minutes and the ring comes back in the fifth.
        ActivityController<AlarmUpConfirmActivity> unanswered = Robolectric.buildActivity(AlarmUpConfirmActivity.class, confirm).setup();
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        Intent ringScreen = shadowOf(app).getNextStartedActivity();
        // Exactly one screen is started when the time runs out.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(unanswered.get().isFinishing());
        assertEquals(1, ringScreen.getIntExtra("alarm_ring_open_type", -1));
        assertEquals("Wake", text(open(ringScreen).getWindow().getDecorView(), R.id.tv_ring_tag));
        // The ring screen keeps the device awake once the confirm screen is gone.
        unanswered.destroy();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void bootSchedulesEnabledAlarmsAndSleepAlarms() throws InterruptedException {
        // Two one-off alarms; the second is switched off in the repository, so boot must skip it.
        AlarmClock on = alarm("alarm_default", null);
        AlarmClock off = alarm("alarm_default", null);
        AlarmClockRepository.getInstance().setOnOff(false, off.getId());
        // A reboot loses every alarm.
        for (ScheduledAlarm s : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(s.operation);
        }

        // The boot broadcast only starts DaemonService, which does the scheduling.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DaemonService.class.getName(), started.getComponent().getClassName());
        // Only created, so the scheduling runs from the service's creation.
        Robolectric.buildService(DaemonService.class, started).create();
        // DaemonService schedules on a thread of its own; the wake-up sleep alarm (10001) is its last step.
        for (int waited = 0; scheduled(10001) == null && waited < 5000; waited += 10) {
            Thread.sleep(10);
        }
        assertNotNull(scheduled(10001));
        // Entry 10000 must be armed as well as 10001.
        assertNotNull(scheduled(10000));
        assertNotNull(scheduled(on.getId()));
        assertNull(scheduled(off.getId()));
        boolean lockScreen = false;
        // The lock-screen receiver is registered at run time for the screen-off action, so it is
        // looked for among the receivers registered in code.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            lockScreen |= w.broadcastReceiver instanceof LockScreenBroadcastReceiver
                    && w.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF);
        }
        assertTrue(lockScreen);
    }
}
