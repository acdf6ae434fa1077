/*
 * Robolectric tests for the theme page and the lock screen, driven through MainActivity started as
 * from the launcher, ThemeActivity and DaemonService. Theme tests point the app at a local
 * ThemeServer through the "theme_list_url" preference, click grid cells, and poll with waitFor
 * because the theme download runs off the main thread and posts back to it. Results are read from
 * the app's preferences file, its custom toasts, the grid's icon marks and the window manager's
 * attached views. The RealSleep shadow applies to every test, so any SystemClock.sleep blocks in
 * real time.
 */
package com.teltator.alarmclock;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.teltator.alarmclock.activities.MainActivity;
import com.teltator.alarmclock.activities.SleepTimingActivity;
import com.teltator.alarmclock.activities.ThemeActivity;
import com.teltator.alarmclock.bean.AlarmClock;
import com.teltator.alarmclock.bean.Event.GildeLoadFinishEvent;
import com.teltator.alarmclock.broadcast.SleepAlarmBroadcast;
import com.teltator.alarmclock.service.DaemonService;
import com.teltator.alarmclock.view.screenlock.view.ScreenLockViewFrameLayout;
import com.teltator.alarmclock.view.screenlock.view.ScreenViewpager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.function.BooleanSupplier;

import app.alarm.AlarmClockRepository;
import app.alarm.AlarmUtils;
import app.alarm.InstanceHolder;
import app.alarm.ScreenLockManager;
import com.squareup.otto.Subscribe;
import themeserver.ThemeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering RealSleep here replaces Robolectric's clock shadow for the whole class, so every
 * SystemClock.sleep call in the app sleeps for real.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ThemeLockScreenTest.RealSleep.class)
public class ThemeLockScreenTest {

    /** The host's part: ThemeFragment's worker waits for the network with SystemClock.sleep, which Robolectric does not really do. */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            try {
                // Blocking the calling thread for real lets the worker's network wait run
                // alongside the test thread, which keeps polling in waitFor.
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, since this sleep swallows the exception, so an
                // interrupted caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app reads the theme list URL and lock-screen flag from and
     * writes the chosen wallpaper to; tests read and write its keys directly.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);

    /** Runs the main looper until cond holds, for at most 20 s of real time (the app's own limit is 10 s). */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Each pass idles the main looper, so results the worker posted back are delivered, then
        // gives it 20 ms of real time; the loop stops once cond holds or the deadline passes.
        for (long end = System.currentTimeMillis() + 20000; !cond.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a timeout fails the test while a success on the last
        // pass still passes.
        assertTrue(cond.getAsBoolean());
    }

    private static String toastText() {
        // Null if no toast has shown yet; otherwise the text is read from the app's toast_tv view
        // inside its custom toast layout.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    private static boolean marked(GridView grid, int position) {
        // A fresh cell is built from the adapter rather than taken from the grid's children, so
        // any position works even if not laid out; an icon drawable counts as the selected mark.
        return ((ImageView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.icon)).getDrawable() != null;
    }

    private GridView themeGrid(String listUrl) {
        // The app fetches the theme list from this URL, here the local test server.
        prefs.edit().putString("theme_list_url", listUrl).commit();
        MainActivity main = TestApp.startMain().get();
        main.findViewById(R.id.tab_theme).performClick();
        return main.findViewById(R.id.gv_change_theme);
    }

    @Test
    public void themeTabAppliesThemeFromServer() throws Exception {
        ThemeServer server = ThemeServer.start();
        int[] loads = {0};
        // Counts wallpaper loads through the app's event bus; the one-element array lets the
        // anonymous subscriber change a captured value.
        Object loadCounter = new Object() {
            @Subscribe
            public void loaded(GildeLoadFinishEvent event) {
                loads[0]++;
            }
        };
        InstanceHolder.getInstance().register(loadCounter);
        try {
            GridView grid = themeGrid(server.getListUrl());
            assertEquals(15, grid.getAdapter().getCount());
            // Before any choice the first theme (position 0) carries the mark.
            assertTrue(marked(grid, 0));
            // The bundled thumbnails load into the grid.
            waitFor(() -> grid.getChildCount() > 0 && ((ImageView) grid.getChildAt(0).findViewById(R.id.bg)).getDrawable() != null);
            // The third cell, which the server serves as lock_3; its name lands in the preferences
            // only after the download finishes on the worker, hence the wait.
            grid.performItemClick(null, 2, 2);
            waitFor(() -> "lock_3".equals(prefs.getString("wallpaper_name", null)));
            // The wallpaper was loaded once.
            assertEquals(1, loads[0]);
            // The stored path is the list URL with theme_list.json swapped for images/lock_3.png.
            assertEquals(server.getListUrl().replace("theme_list.json", "images/lock_3.png"), prefs.getString("wallpaper_path", null));
            assertTrue(marked(grid, 2));
            assertFalse(marked(grid, 0));
        } finally {
            // The bus holder is a shared singleton, so the counter must leave it or it would keep
            // counting in later tests.
            InstanceHolder.getInstance().unregister(loadCounter);
            server.stop();
        }
    }

    @Test
    public void leavingTheScreenWhileAThemeLoadsEndsTheAttemptQuietly() throws Exception {
        ThemeServer server = ThemeServer.start();
        // The previous default handler is kept to be restored; the replacement records a crash on
        // any thread, such as the worker finishing after the activity is gone.
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] crash = {null};
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            prefs.edit().putString("theme_list_url", server.getListUrl()).commit();
            ActivityController<MainActivity> main = TestApp.startMain();
            main.get().findViewById(R.id.tab_theme).performClick();
            ((GridView) main.get().findViewById(R.id.gv_change_theme)).performItemClick(null, 2, 2);
            // Tearing the activity down while the chosen theme is still loading.
            main.pause().stop().destroy();
            // Past the bar's pause, where the image would be asked for.
            Thread.sleep(1500);
            ShadowLooper.idleMainLooper();
            // No crash on any thread and no wallpaper stored for the abandoned attempt.
            assertNull(crash[0]);
            assertNull(prefs.getString("wallpaper_path", null));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
            server.stop();
        }
    }

    @Test
    public void themeFailsCleanlyWithoutServerOrNetwork() throws Exception {
        ThemeServer server = ThemeServer.start();
        String listUrl = server.getListUrl();
        // Stopping the server at once leaves a valid URL that nothing answers, so the theme load
        // must fail.
        server.stop();
        GridView grid = themeGrid(listUrl);
        grid.performItemClick(null, 4, 4);
        waitFor(() -> app.getString(R.string.load_theme_failed).equals(toastText()));
        // The latest dialog, shown for the attempt, is no longer on screen after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(prefs.getString("wallpaper_path", null));
        // The mark stays on the current theme and never moves to the failed one.
        assertTrue(marked(grid, 0));
        assertFalse(marked(grid, 4));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the click gives its toast at once, which is why no waitFor is
        // needed below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        grid.performItemClick(null, 4, 4);
        assertEquals(app.getString(R.string.network_is_unavailable), toastText());
    }

    @Test
    public void themeActivityHostsThemePage_lockSwitchStoredAndBedClockOpens() {
        // ThemeActivity shows the same 15-theme grid without MainActivity.
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, new Intent(app, ThemeActivity.class)).setup().get();
        assertEquals(15, ((GridView) theme.findViewById(R.id.gv_change_theme)).getAdapter().getCount());
        Switch lockSwitch = theme.findViewById(R.id.tb_lock_screen);
        // The lock screen is on by default, and each switch click writes "is_open_lock_screen"
        // right away.
        assertTrue(lockSwitch.isChecked());
        lockSwitch.performClick();
        assertFalse(prefs.getBoolean("is_open_lock_screen", true));
        lockSwitch.performClick();
        assertTrue(prefs.getBoolean("is_open_lock_screen", false));
        theme.findViewById(R.id.ll_bed_clock).performClick();
        assertEquals(SleepTimingActivity.class.getName(), shadowOf(theme).getNextStartedActivity().getComponent().getClassName());
    }

    private ScreenLockViewFrameLayout lockView() {
        // The lock screen is added as a window, so it is found among the views Robolectric's
        // window manager holds; null means no lock window is attached.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof ScreenLockViewFrameLayout) {
                return (ScreenLockViewFrameLayout) view;
            }
        }
        return null;
    }

    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling runs the receivers that the broadcast queued on the main looper.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void screenOffShowsLockScreenToSwitchAlarmAndUnlock() {
        AlarmClock alarm = new AlarmClock();
        alarm.setHour(7);
        alarm.setRepeat(app.getString(R.string.repeat_once));
        alarm.setTag(app.getString(R.string.alarm_clock));
        alarm.setMethod("alarm_default");
        alarm.setOnOff(true);
        // One enabled alarm at 7:00 that repeats once, so the lock screen has an alarm switch to
        // show on.
        AlarmClockRepository.getInstance().save(alarm);
        MainActivity main = TestApp.startMain().get();
        Intent daemon = shadowOf(main).getNextStartedService();
        // MainActivity starts several services; intents are skipped until the DaemonService one.
        while (!daemon.getComponent().getClassName().equals(DaemonService.class.getName())) {
            daemon = shadowOf(main).getNextStartedService();
        }
        // Only created, not started: the screen-off handling checked below depends on this create.
        Robolectric.buildService(DaemonService.class, daemon).create();

        screen(Intent.ACTION_SCREEN_OFF);
        ScreenLockViewFrameLayout lock = lockView();
        assertTrue(lock.isShown());
        ScreenViewpager pager = lock.getScreenViewpager();
        // The pager opens on page 1; page 0 is the unlock page used further down.
        assertEquals(1, pager.getCurrentItem());
        Switch alarmSwitch = lock.findViewById(R.id.toggle_btn);
        assertTrue(alarmSwitch.isChecked());
        // The ring is scheduled first so switching the alarm off has a pending alarm to cancel.
        AlarmUtils.scheduleAlarm(app, AlarmClockRepository.getInstance().loadAll().get(0));
        alarmSwitch.performClick();
        assertFalse(AlarmClockRepository.getInstance().loadAll().get(0).isOnOff());
        // Its ring is cancelled too (the sleep alarms stay).
        for (ShadowAlarmManager.ScheduledAlarm scheduled
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Each alarm still scheduled must target SleepAlarmBroadcast, so the 7:00 ring is no
            // longer among them.
            assertEquals(SleepAlarmBroadcast.class.getName(),
                    shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName());
        }
        // Switched on again, it is stored on.
        alarmSwitch.performClick();
        assertTrue(AlarmClockRepository.getInstance().loadAll().get(0).isOnOff());
        // Moving to page 0 unlocks: the lock window is removed.
        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        assertNull(lockView());

        // After a ring screen's refresh() the lock screen still shows on the next screen-off.
        screen(Intent.ACTION_SCREEN_ON);
        ScreenLockManager.refresh();
        assertNull(lockView());
        screen(Intent.ACTION_SCREEN_OFF);
        lock = lockView();
        assertNotNull(lock);
        assertTrue(lock.isShown());

        // "Close lock screen" in its menu turns it off for good.
        lock.findViewById(R.id.iv_lock_screen_more).performClick();
        // The menu opens as a popup window, so the close entry is reached through the latest
        // popup's content view.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_close_lock_screen).performClick();
        assertNull(lockView());
        assertFalse(prefs.getBoolean("is_open_lock_screen", true));
        // With the flag now off, a further screen-off adds no lock window.
        screen(Intent.ACTION_SCREEN_OFF);
        assertNull(lockView());
    }
}
