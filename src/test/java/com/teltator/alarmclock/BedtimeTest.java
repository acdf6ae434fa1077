/*
 * Tests the bedtime page and the sleep screens: the first-run guide that schedules the bed alarm
 * (request code 10000) and the wake alarm (10001), their ring screens, the settings screen's
 * result, the bed clock's sleep music, timer, colours, torch and brightness, the sleep statistics
 * chart, and the charging receiver. setClock fakes the time of day by moving the default time
 * zone, and tearDown puts the zone back. fire delivers a scheduled alarm by calling
 * SleepAlarmBroadcast directly with its saved intent, through a context that captures the screen
 * it starts. Media players are recorded as they are created, so lastPlayer can check the newest
 * one's state.
 */
package com.teltator.alarmclock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Parcel;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.teltator.alarmclock.activities.AlarmCloseAfterActivity;
import com.teltator.alarmclock.activities.HelpSleepSettingActivity;
import com.teltator.alarmclock.activities.MainActivity;
import com.teltator.alarmclock.activities.SleepAlarmClockSettingActivity;
import com.teltator.alarmclock.activities.SleepAlarmRingActivity;
import com.teltator.alarmclock.activities.SleepTimingActivity;
import com.teltator.alarmclock.broadcast.LockScreenBroadcastReceiver;
import com.teltator.alarmclock.bean.SleepAlarmClockBean;
import com.teltator.alarmclock.bean.SleepStatisticsBean;
import com.teltator.alarmclock.broadcast.SleepAlarmBroadcast;
import com.teltator.alarmclock.view.SleppStatisticsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.alarm.AlarmStatus;
import app.alarm.AlarmUtils;
import app.alarm.PrefsStore;
import app.alarm.SleepStatisticsRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BedtimeTest {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;
    /**
     * Filled by the MediaPlayer create listener, in creation order.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Read when each test instance is built and restored in tearDown, because setClock replaces
     * the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        // Every source reports an hour's duration, so no music ends by itself while a test runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo((int) HOUR, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The app's statics live as long as the process; each test starts as a fresh one.
        AlarmStatus.isVibrating = false;
        // -1 and not-vibrating are the reset values used here for the app's static ring state.
        AlarmStatus.currentIndex = -1;
    }

    @After
    public void tearDown() throws Exception {
        // Restores the zone that setClock may have replaced, so later tests see the real time.
        TimeZone.setDefault(zone);
    }

    @Test
    public void guideSchedulesBothSleepAlarmsAndSwitchCancelsThem() {
        MainActivity main = TestApp.startMain().get();
        View page = bedtimePage(main);
        // Wake at 08:00 with the 8 hours offered: bed at midnight, stored as 0 and shown 00:00.
        finishGuide(page, 8);
        // The bed time is wake time minus 8 hours: 08:00 − 8 h = 00:00.
        assertEquals("00:00", ((TextView) page.findViewById(R.id.tv_go_bed_time)).getText().toString());
        assertEquals("08:00", ((TextView) page.findViewById(R.id.tv_up_wake_time)).getText().toString());
        // Midnight is stored as hour 0.
        assertEquals(0, prefs(main).getInt("setting_bed_time", -1));

        // The bed alarm, request code 10000, rings at bed time.
        assertEquals("00:00", timeOfSleepAlarm(main, 10000));
        // The wake alarm, request code 10001, rings at wake time.
        assertEquals("08:00", timeOfSleepAlarm(main, 10001));

        ((Switch) page.findViewById(R.id.switch_sleep_alarm)).setChecked(false);
        // Switching off cancels both alarms, so nothing at all stays scheduled.
        assertEquals(0, shadowOf(main.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        // The sleep-alarm view stays shown after the switch is off.
        assertTrue(page.findViewById(R.id.view_sleep_alarm).isShown());
    }

    @Test
    public void firedSleepAlarmsShowTheirScreensAndRemindLaterReschedules() {
        MainActivity main = TestApp.startMain().get();
        // Wake at 7 gives bed at 23:00.
        finishGuide(bedtimePage(main), 7);

        // "Remind later" on the bed reminder moves it 5 minutes on each time; "Sleep now" puts
        // the next night's back at bedtime.
        for (String later : new String[]{"23:05", "23:10"}) {
            // Each pass fires whatever is scheduled now, so the second pass fires the
            // already-delayed reminder.
            ActivityController<SleepAlarmRingActivity> bed = fire(main, 10000);
            bed.get().findViewById(R.id.btn_remind_later).performClick();
            assertTrue(bed.get().isFinishing());
            // 23:00 + 5 minutes = 23:05 on the first pass, and 23:05 + 5 = 23:10 on the second.
            assertEquals(later, timeOfSleepAlarm(main, 10000));
            bed.destroy();
        }
        ActivityController<SleepAlarmRingActivity> bed = fire(main, 10000);
        // A bed alarm shows the bed layout.
        assertTrue(bed.get().findViewById(R.id.ll_bed).isShown());
        bed.get().findViewById(R.id.btn_slepp_now).performClick();
        assertEquals(SleepTimingActivity.class.getName(), nextStarted(bed.get()));
        // Sleep now restores the bed alarm to 23:00, dropping the 10-minute delay.
        assertEquals("23:00", timeOfSleepAlarm(main, 10000));
        bed.destroy();

        ActivityController<SleepAlarmRingActivity> wake = fire(main, 10001);
        // A wake alarm shows the time layout and starts ringing.
        assertTrue(wake.get().findViewById(R.id.ll_show_time).isShown());
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());
        // A bed screen opened and closed over it leaves it ringing.
        fire(main, 10000).destroy();
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());
        wake.get().findViewById(R.id.btn_close).performClick();
        // Closing the wake screen opens the after-close screen.
        assertEquals(AlarmCloseAfterActivity.class.getName(), nextStarted(wake.get()));
        wake.destroy();
        // Destroying the wake screen ends its player.
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer().getState());
    }

    @Test
    public void settingsResultIsStoredAndRescheduled() {
        MainActivity main = TestApp.startMain().get();
        View page = bedtimePage(main);
        finishGuide(page, 7); // bed 23:00, wake 07:00, every day
        page.findViewById(R.id.iv_sleep_alarm_setting).performClick();
        // The for-result request is kept so the result can be delivered against it.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        SleepAlarmClockSettingActivity settings =
                Robolectric.buildActivity(SleepAlarmClockSettingActivity.class, parcelled(request.intent)).setup().get();
        // Only the day after tomorrow is kept.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        // Monday-to-Sunday order, the same as the index computed below.
        int[] toggles = {R.id.tog_btn_monday, R.id.tog_btn_tuesday, R.id.tog_btn_wednesday, R.id.tog_btn_thursday,
                R.id.tog_btn_friday, R.id.tog_btn_saturday, R.id.tog_btn_sunday};
        for (int i = 0; i < 7; i++) {
            ((ToggleButton) settings.findViewById(toggles[i])).setChecked(i == (day.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        }
        // The reminder 30 minutes before bed, a picked ring, the volume dragged to its end.
        settings.findViewById(R.id.bg_ripple_sleep_setting_reminder).performClick();
        // Its rows are RippleLinearLayouts, which click once their ripple has shown.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_setting_dialog)).performItemClick(null, 4, 4);
        // One second lets the dialog's delayed work run before the next tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settings.findViewById(R.id.ripple_view_ring).performClick();
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        // Stands in for the ring picker's result: a name, a URL and a pager position.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("ring_name", "Rain").putExtra("ring_url", "content://rain").putExtra("ring_pager_position", 2));
        SeekBar volume = settings.findViewById(R.id.sb_volumn);
        // A touch down and up at the bar's right end sets the volume to the bar's maximum.
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, volume.getWidth(), 1, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, volume.getWidth(), 1, 0));
        // Back finishes the settings screen with its result set.
        settings.findViewById(R.id.action_back).performClick();
        // The result data goes through a Parcel too, as the system would deliver it.
        shadowOf(main).receiveResult(request.intent, shadowOf(settings).getResultCode(), parcelled(shadowOf(settings).getResultIntent()));

        // The bean the settings result was stored as.
        SleepAlarmClockBean stored = PrefsStore.load(main, SleepAlarmClockBean.class);
        assertEquals(30, stored.getBedTimeReminder());
        assertEquals("content://rain", stored.getRingUrl());
        assertEquals(volume.getMax(), stored.getVolume());
        assertEquals(stored.getRepeat(), ((TextView) page.findViewById(R.id.tv_sleep_alarm_repeat)).getText().toString());
        // The bed alarm now rings at the reminder: 23:00 − 30 minutes = 22:30.
        assertEquals("22:30", timeOfSleepAlarm(main, 10000));
        assertEquals("07:00", timeOfSleepAlarm(main, 10001));
        // Both alarms move to the only day kept.
        for (int code = 10000; code <= 10001; code++) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(sleepAlarm(main, code).triggerAtTime);
            assertEquals(day.get(Calendar.DAY_OF_WEEK), at.get(Calendar.DAY_OF_WEEK));
        }

        // No day kept: the screen opens again with none checked.
        page.findViewById(R.id.iv_sleep_alarm_setting).performClick();
        request = shadowOf(main).getNextStartedActivityForResult();
        settings = Robolectric.buildActivity(SleepAlarmClockSettingActivity.class, parcelled(request.intent)).setup().get();
        // All seven days are unchecked.
        for (int toggle : toggles) {
            ((ToggleButton) settings.findViewById(toggle)).setChecked(false);
        }
        settings.findViewById(R.id.action_back).performClick();
        shadowOf(main).receiveResult(request.intent, shadowOf(settings).getResultCode(), parcelled(shadowOf(settings).getResultIntent()));
        // Reopens the screen to see what was stored.
        page.findViewById(R.id.iv_sleep_alarm_setting).performClick();
        settings = Robolectric.buildActivity(SleepAlarmClockSettingActivity.class,
                parcelled(shadowOf(main).getNextStartedActivityForResult().intent)).setup().get();
        for (int toggle : toggles) {
            assertFalse(((ToggleButton) settings.findViewById(toggle)).isChecked());
        }
    }

    @Test
    public void bedClockStartsAndStopsSleepMusic() throws Exception {
        MainActivity main = TestApp.startMain().get();
        // The More tab opens a popup menu that holds the bed clock entry.
        main.findViewById(R.id.tab_more).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_bed_clock).performClick();
        ActivityController<SleepTimingActivity> clock =
                Robolectric.buildActivity(SleepTimingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The countdown label, empty while no music is playing.
        TextView left = clock.get().findViewById(R.id.tv_sleep);

        // The timer dialog marks the 20 minutes the timer runs when none was chosen.
        HelpSleepSettingActivity help = openSleepMusic(clock);
        help.findViewById(R.id.bg_ripple_sleep_setting_timer).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_setting_dialog);
        // Here in a view recycled from the title row, whose icon was hidden.
        View title = list.getAdapter().getView(0, null, list);
        // Position 2 is the 20-minute row, built from the title's view.
        ImageView twenty = list.getAdapter().getView(2, title, list).findViewById(R.id.iv_setting_list_item);
        assertEquals(View.VISIBLE, twenty.getVisibility());
        // Drawables are compared through their constant state, because each getDrawable call
        // returns a new instance.
        assertEquals(main.getDrawable(R.drawable.iv_quick_select).getConstantState(), twenty.getDrawable().getConstantState());
        ShadowDialog.getLatestDialog().dismiss();
        // The ring picker opens again on the ring just picked.
        help.findViewById(R.id.ripple_view_ring).performClick();
        // The ring row is a ripple layout, which clicks only once its ripple has shown.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        shadowOf(help).receiveResult(shadowOf(help).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("ring_name", "Rain").putExtra("ring_url", AlarmUtils.getResourceUri(main, R.raw.rain)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        help.findViewById(R.id.ripple_view_ring).performClick();
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        // The reopened picker is handed the name picked just before.
        assertEquals("Rain", shadowOf(help).getNextStartedActivityForResult().intent.getStringExtra("ring_name"));
        SeekBar volume = help.findViewById(R.id.sb_volumn);
        volume.setProgress(13);
        // setProgress does not call onStopTrackingTouch, so it is called directly, as the end of a
        // drag would.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        // The phone's media volume before the music: it comes back at each stop.
        AudioManager audio = main.getSystemService(AudioManager.class);
        // 4 is the volume the app must restore when the music stops.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);

        startOrStop(clock, help);
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());
        // The seek bar's 13 becomes the media stream volume while playing.
        assertEquals(13, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The countdown reads the wall clock: a moment of it passes.
        Thread.sleep(5);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The 20-minute timer has just started, so fewer than 20 minutes are left.
        assertTrue(left.getText().toString().startsWith("00:19"));
        // The same row stops the music when it is already playing.
        startOrStop(clock, openSleepMusic(clock));
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer().getState());
        // The countdown label is cleared when the music stops.
        assertEquals("", left.getText().toString());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The "default ring" choice plays the app's own ring.
        prefs(main).edit().putString("sleep_ring_url", "default_ring_url").apply();
        startOrStop(clock, openSleepMusic(clock));
        // The default ring is played from the app's raw resource.
        assertEquals(R.raw.ring_weac_alarm_clock_default, lastPlayer().getSourceResId());
        // The timer times itself by the wall clock: put its start 21 minutes back, let it run out.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The timer's start is a private field, reached by reflection.
        Field start = SleepTimingActivity.class.getDeclaredField("sleepTimerStart");
        start.setAccessible(true);
        ((Calendar) start.get(clock.get())).add(Calendar.MINUTE, -21);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The timer's end stops the player, clears the label and restores the volume, just like a
        // stop.
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer().getState());
        assertEquals("", left.getText().toString());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Then the music starts again (not taken as a stop).
        startOrStop(clock, openSleepMusic(clock));
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());
        assertEquals(13, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Destroying the bed clock ends the player and puts the volume back to 4.
        clock.destroy();
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer().getState());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void statisticsWrittenAfterMidnightShowInTheChart() {
        MainActivity main = TestApp.startMain().get();
        View page = bedtimePage(main);
        finishGuide(page, 6); // bed 22:00, wake 06:00
        // The night's clock reads 01:30:30 when the phone is unlocked and locked again; the screen
        // went off at 22:40 last night.
        setClock(HOUR + 30 * 60000 + 30000);
        Calendar off = Calendar.getInstance();
        off.add(Calendar.DATE, -1);
        off.set(Calendar.HOUR_OF_DAY, 22);
        // off is yesterday at 22:40.
        off.set(Calendar.MINUTE, 40);
        // 440 minutes after 22:40 is 06:00, and 40 minutes before it is 22:00.
        SleepStatisticsRepository.getInstance().save(new SleepStatisticsBean(off.getTimeInMillis(), false,
                off.getTimeInMillis() + 440 * 60000, off.getTimeInMillis() - 40 * 60000));
        // An unlock followed by a lock, sent straight to the receiver.
        new LockScreenBroadcastReceiver().onReceive(main, new Intent(Intent.ACTION_USER_PRESENT));
        new LockScreenBroadcastReceiver().onReceive(main, new Intent(Intent.ACTION_SCREEN_OFF));

        // The chart is found by its type, searched through the page.
        SleppStatisticsView chart = find(page, SleppStatisticsView.class);
        // A square 1080 × 1080 measure gives known sizes for the bar check.
        chart.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        final List<RectF> bars = new ArrayList<>();
        // This Canvas records every rounded rectangle instead of drawing it, so the bars can be
        // counted.
        chart.draw(new Canvas(Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                bars.add(rect);
            }
        });
        // Last night's bars, on a grid from 22:00: 22:40 to the unlock, the lock to 06:00.
        assertEquals(2, bars.size());
        // The first bar starts below 3/20 of the height, i.e. 1080 × 3 / 20 = 162 px, so it is not
        // drawn from the grid's top.
        assertTrue(bars.get(0).top > 1080 * 3 / 20);
    }

    @Test
    public void chargingAtNightOpensTheBedClock() {
        Application app = RuntimeEnvironment.getApplication();
        // At noon, power connected starts nothing.
        setClock(12 * HOUR);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
        // At 23:30, the same broadcast opens the bed clock.
        setClock(23 * HOUR + 30 * 60000);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SleepTimingActivity.class.getName(), started.getComponent().getClassName());

        // The host's camera, whose torch the bed clock lights.
        ShadowCameraManager camera = shadowOf(app.getSystemService(CameraManager.class));
        // Camera "0" gives the bed clock a device whose torch it can switch.
        camera.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        ActivityController<SleepTimingActivity> controller = Robolectric.buildActivity(SleepTimingActivity.class, started).setup();
        SleepTimingActivity clock = controller.get();
        // One second lets the bed clock's posted start-up work run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Each tap on the colour icon moves the digits and their unlit 88s on; the sixth comes back.
        clock.findViewById(R.id.iv_color).performClick();
        // The first tap moves to colour set 1.
        assertDigits(clock, R.color.bed_clock_text_color_1, R.color.bed_clock_text_color_88_1);
        // Five more taps make six in all, which brings the default white back.
        for (int i = 0; i < 5; i++) {
            clock.findViewById(R.id.iv_color).performClick();
        }
        assertDigits(clock, R.color.white, R.color.bed_clock_text_color_88_0);

        // A double tap lights the torch.
        touch(clock, MotionEvent.ACTION_UP, 0);
        touch(clock, MotionEvent.ACTION_UP, 0);
        assertTrue(camera.getTorchMode("0"));
        // A swipe up on the right half brightens the window from the system's brightness, then down dims it.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        // Going down at y = 400 and moving up to y = 300 is the swipe up.
        touch(clock, MotionEvent.ACTION_DOWN, 400);
        for (int i = 0; i < 3; i++) {
            touch(clock, MotionEvent.ACTION_MOVE, 300);
        }
        float brighter = brightness(clock);
        assertTrue(brighter > 0.4f);
        // Moving down to y = 500 dims the window.
        touch(clock, MotionEvent.ACTION_MOVE, 500);
        assertTrue(brightness(clock) < brighter);
        controller.destroy();
        // Destroying the bed clock switches the torch off.
        assertFalse(camera.getTorchMode("0"));
    }

    private static void assertDigits(Activity clock, int color, int unlit) {
        // The lit digits' colour.
        assertEquals(clock.getColor(color), ((TextView) clock.findViewById(R.id.main_clock_time)).getCurrentTextColor());
        // The unlit 88s' colour behind the digits.
        assertEquals(clock.getColor(unlit), ((TextView) clock.findViewById(R.id.main_clock_time_bg)).getCurrentTextColor());
    }

    /** The brightness the window manager was handed (not the window's own, edited in place). */
    private static float brightness(Activity clock) {
        // Reads the layout the ViewRootImpl holds, through reflection.
        return ReflectionHelpers.<WindowManager.LayoutParams>getField(clock.getWindow().getDecorView().getViewRootImpl(),
                "mWindowAttributes").screenBrightness;
    }

    /** A touch at the right edge of the screen, at height y. */
    private static void touch(Activity clock, int action, float y) {
        // x is the last pixel column, which lies on the right half where swipes set the
        // brightness.
        float x = clock.getResources().getDisplayMetrics().widthPixels - 1;
        // The event goes straight to the activity, not through its views.
        clock.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** The wall clock shows timeOfDay now: the default zone is moved, the real time kept. */
    private static void setClock(long timeOfDay) {
        // Epoch milliseconds modulo a day is the UTC time of day, so this offset puts the local
        // time at timeOfDay: with UTC 10:00 and a target of 12:00, the offset is 2 h.
        long offset = Math.floorMod(timeOfDay - System.currentTimeMillis(), 24 * HOUR);
        // Offsets above 12 h are taken as negative to stay within ±12 h; an offset of 20 h becomes
        // −4 h, which gives the same time of day.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 12 * HOUR ? offset - 24 * HOUR : offset), "clock"));
    }

    /** The copy the system hands over: extras go through a Parcel. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel so that reading starts at what was written.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private static SharedPreferences prefs(Context context) {
        // The app's shared preferences file, read and written by these tests.
        return context.getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
    }

    private static View bedtimePage(MainActivity main) {
        // The time tab shows the bedtime page, page 1 of the pager.
        main.findViewById(R.id.tab_time).performClick();
        ViewPager pager = main.findViewById(R.id.fragment_container);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
    }

    /** The first-run guide: the wake-up hour, then the 8 hours of sleep it offers. */
    private static void finishGuide(View page, int wakeHour) {
        // One second lets the page's posted set-up run before the picker is used.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((TimePicker) page.findViewById(R.id.sleep_alarm_bed_time_picker)).setHour(wakeHour);
        // The first Next takes the wake hour.
        page.findViewById(R.id.tv_next).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The second Next accepts the 8 hours offered.
        page.findViewById(R.id.tv_next).performClick();
        // The guide is done once the sleep-alarm scroll view shows.
        assertTrue(page.findViewById(R.id.sv_sleep_alarm).isShown());
    }

    private static ShadowAlarmManager.ScheduledAlarm sleepAlarm(Context context, int requestCode) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // The first alarm with this request code; it must target SleepAlarmBroadcast.
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                assertEquals(SleepAlarmBroadcast.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
                return alarm;
            }
        }
        // An alarm that was expected but is not scheduled fails the test.
        throw new AssertionError("no sleep alarm " + requestCode);
    }

    private static String timeOfSleepAlarm(Context context, int requestCode) {
        // Formatted in the default zone, so times read as the clock setClock set.
        return new SimpleDateFormat("HH:mm").format(sleepAlarm(context, requestCode).triggerAtTime);
    }

    /** Delivers the scheduled alarm's broadcast and opens the screen it starts. */
    private static ActivityController<SleepAlarmRingActivity> fire(MainActivity main, int requestCode) {
        // A one-element array lets the anonymous class hand the intent out.
        final Intent[] ring = new Intent[1];
        Context system = new ContextWrapper(main.getApplicationContext()) {
            @Override
            public void startActivity(Intent intent) {
                // The system hands the screen a parcelled copy; the receiver goes on to reschedule with
                // the same bean object, which turns a wake bean into the bed one.
                ring[0] = parcelled(intent);
            }
        };
        // The saved intent is the one the AlarmManager would deliver.
        new SleepAlarmBroadcast().onReceive(system, shadowOf(sleepAlarm(main, requestCode).operation).getSavedIntent());
        assertEquals(SleepAlarmRingActivity.class.getName(), ring[0].getComponent().getClassName());
        ActivityController<SleepAlarmRingActivity> controller = Robolectric.buildActivity(SleepAlarmRingActivity.class, ring[0]).setup();
        // Runs what the ring screen posted when it opened, such as starting playback.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static String nextStarted(Activity activity) {
        // Takes, and so removes, the next queued start.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** A touch shows the bed clock's buttons again; then its sleep-music button opens the settings. */
    private static HelpSleepSettingActivity openSleepMusic(ActivityController<SleepTimingActivity> clock) {
        // A touch first brings the hidden buttons back, so the tap below reaches a shown button.
        clock.get().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        clock.get().findViewById(R.id.ll_help_sleep).performClick();
        // Peek leaves the request queued, so startOrStop can take it afterwards to deliver the
        // result.
        ShadowActivity.IntentForResult request = shadowOf(clock.get()).peekNextStartedActivityForResult();
        return Robolectric.buildActivity(HelpSleepSettingActivity.class, request.intent).setup().get();
    }

    /** The settings' start/stop row, its result handed back to the bed clock. */
    private static void startOrStop(ActivityController<SleepTimingActivity> clock, HelpSleepSettingActivity help) {
        // The row sets the result and finishes the settings screen.
        help.findViewById(R.id.ll_sleep_music_start).performClick();
        assertTrue(help.isFinishing());
        // Takes the request that openSleepMusic only peeked at.
        ShadowActivity.IntentForResult request = shadowOf(clock.get()).getNextStartedActivityForResult();
        shadowOf(clock.get()).receiveResult(request.intent, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());
        // Runs the player and timer work that the result handling posted.
        ShadowLooper.idleMainLooper();
    }

    private ShadowMediaPlayer lastPlayer() {
        // Idles first so posted player work has run before the state is read.
        ShadowLooper.idleMainLooper();
        // The most recently created player; this fails if none was created.
        return shadowOf(players.get(players.size() - 1));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first: the view itself, then each child in order, returning the first match or
        // null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

