/*
 * Robolectric tests for the launch flow and the main screen. The splash screen closes at once when
 * it is not the task root, ignores back, and after a delay starts MainActivity. The main screen
 * holds a four-page ViewPager, switched by tabs, by swipes and by a go_pager intent extra. The
 * stopwatch or timer mode is kept in shared preferences. Other tests cover exit on a second back
 * press and the more popup, which opens the settings and bed-clock screens.
 */
package com.teltator.alarmclock;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltator.alarmclock.activities.MainActivity;
import com.teltator.alarmclock.activities.SettingActivity;
import com.teltator.alarmclock.activities.SleepTimingActivity;
import com.teltator.alarmclock.activities.SplashActivity;
import com.teltator.alarmclock.fragment.AlarmClockFragment;
import com.teltator.alarmclock.fragment.MoreFragment;
import com.teltator.alarmclock.fragment.SleepAlarmClockFragment;
import com.teltator.alarmclock.fragment.ThemeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void splashIgnoresBackThenOpensMainWithFourPages() {
        TestApp.bindCountDownService();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Launched into the app's running task, it closes at once and opens nothing.
        ActivityController<SplashActivity> again = Robolectric.buildActivity(SplashActivity.class, launcher);
        // Set before create() because the assertion right after creation shows the check runs
        // while the splash is being created.
        shadowOf(again.get()).setIsTaskRoot(false);
        assertTrue(again.create().get().isFinishing());
        // Two seconds of idling must still start nothing, so no delayed launch was left pending.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(again.get()).getNextStartedActivity());
        // A splash that is the task root, fully set up, shows its ad container and stays open on
        // back.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertNotNull(splash.findViewById(R.id.fl_ad_splash));
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        // After two seconds the delayed launch of MainActivity has run, and the splash finishes
        // itself.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the splash's own intent, so whatever that intent carries reaches the main
        // screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs the posted work so the pager's fragments are attached before they are inspected.
        ShadowLooper.idleMainLooper();
        ViewPager pager = main.findViewById(R.id.fragment_container);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        Class<?>[] pages = {AlarmClockFragment.class, SleepAlarmClockFragment.class, MoreFragment.class, ThemeFragment.class};
        for (int i = 0; i < pages.length; i++) {
            // For each position, isAdded and a non-null view confirm that the page fragment is
            // attached with its layout.
            Object page = pager.getAdapter().instantiateItem(pager, i);
            assertEquals(pages[i], page.getClass());
            assertTrue(((android.support.v4.app.Fragment) page).isAdded());
            assertNotNull(((android.support.v4.app.Fragment) page).getView());
        }
    }

    @Test
    public void tabsAndSwipesSwitchPagesAndBackTwiceLeaves() {
        MainActivity main = TestApp.startMain().get();
        ViewPager pager = main.findViewById(R.id.fragment_container);

        // tab_time selects page 1, tab_theme page 3 and tab_alarm_clock page 0; page 2 is reached
        // here by a swipe.
        main.findViewById(R.id.tab_time).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The selected tab shows its indicator bar; the others hide theirs.
        assertTrue(main.findViewById(R.id.view_bed).isShown());
        assertFalse(main.findViewById(R.id.view_alarm).isShown());
        main.findViewById(R.id.tab_theme).performClick();
        assertEquals(3, pager.getCurrentItem());

        // A swipe lands on the stopwatch/timer page: its tab is styled and the mode button shows.
        pager.setCurrentItem(2);
        // Idling lets the page-change callbacks run, which update the tab styling and the mode
        // button.
        ShadowLooper.idleMainLooper();
        assertTrue(main.findViewById(R.id.view_watch_timer).isShown());
        assertTrue(main.findViewById(R.id.fl_btn_timer_enter).isShown());
        main.findViewById(R.id.tab_alarm_clock).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(main.findViewById(R.id.fl_btn_timer_enter).isShown());

        // The same down event is sent twice with no clock advance between; the first shows
        // press_again_exit and the second finishes the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv);
        assertEquals(main.getString(R.string.press_again_exit), toast.getText().toString());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void timerButtonAndGoPagerPickStopwatchOrTimer() {
        ActivityController<MainActivity> controller = TestApp.startMain();
        MainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.fragment_container);
        // The file name and key must match what the app writes. Each getBoolean default is the
        // opposite of the expected value, so a missing key fails the check.
        android.content.SharedPreferences prefs =
                main.getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);

        // newIntent delivers the extra to the running activity; go_pager 2 selects page 2 and
        // stores false, while go_pager 1 stores true.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("go_pager", 2));
        assertEquals(2, pager.getCurrentItem());
        assertFalse(prefs.getBoolean("is_show_stop_watch", true));
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("go_pager", 1));
        assertTrue(prefs.getBoolean("is_show_stop_watch", false));

        // The mode button flips the mode each time.
        main.findViewById(R.id.fl_btn_timer_enter).performClick();
        assertFalse(prefs.getBoolean("is_show_stop_watch", true));
    }

    @Test
    public void morePopupOpensSettingsAndBedClock() {
        MainActivity main = TestApp.startMain().get();
        main.findViewById(R.id.tab_more).performClick();
        // The popup is fetched through the application's shadow, which tracks the most recently
        // shown PopupWindow.
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Picking an item also dismisses the popup.
        assertFalse(popup.isShowing());

        // The popup is opened again because the first choice closed it.
        main.findViewById(R.id.tab_more).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_bed_clock).performClick();
        assertEquals(SleepTimingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
