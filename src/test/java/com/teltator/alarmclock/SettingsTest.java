/*
 * Robolectric tests for the settings screen reached from the main screen's More popup. They cover
 * its list-dialog rows, its switch rows, the default-alarm screen that new alarms copy, and the
 * uninstall row's device-admin request. Each check reads the SharedPreferences file
 * "extra_weac_shared_preferences_file" directly to see what a row stored, and opens a fresh screen
 * to see what is shown again. The default-alarm test reuses RingPickerTest.tap to choose a ring.
 */
package com.teltator.alarmclock;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltator.alarmclock.activities.AddAlarmActivity;
import com.teltator.alarmclock.activities.DefaultAlarmSettingActivity;
import com.teltator.alarmclock.activities.MainActivity;
import com.teltator.alarmclock.activities.RingSelectActivity;
import com.teltator.alarmclock.activities.SettingActivity;
import com.teltator.alarmclock.activities.SleepTimingActivity;
import com.teltator.alarmclock.bean.AlarmClock;
import com.teltator.alarmclock.fragment.SettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MainActivity main;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // MediaPlayer plays what it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        main = TestApp.startMain().get();
        // The same preferences file the settings rows write to, read back here to check each
        // stored value.
        prefs = main.getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
    }

    /** Settings, opened from the main screen's More popup. */
    private SettingActivity openSettings() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(R.id.tab_more).performClick();
        // Robolectric does not launch popups, so the test takes the latest popup window the
        // application shadow recorded and clicks its setting entry.
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_setting).performClick();
        // Each call builds a new SettingActivity, which reads the stored values afresh.
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int icon(Activity screen, int id) {
        // Returns the resource id the drawable was created from, so icons are compared by id.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void dialogRowsStoreTheirOwnPrefAndShowIt() {
        SettingActivity settings = openSettings();
        Object[][] rows = { // row, dialog line, pref, value stored, text view, its text
                {R.id.ripple_view_snooze_length, 2, "nap_interval", 5, R.id.tv_snooze_length, R.string._5_minutes},
                {R.id.ripple_view_snooze_times, 4, "nap_times", 4, R.id.tv_snooze_times, R.string._4_times},
                {R.id.ripple_view_start_week, 2, "start_week_index", 1, R.id.tv_start_week, R.string.monday_all},
                {R.id.ripple_view_gradually, 4, "alarm_gradually_length", 180, R.id.tv_gradually, R.string._3_minutes},
                {R.id.ripple_view_auto_snooze, 3, "alarm_auto_close", 5, R.id.tv_auto, R.string._5_minutes},
                {R.id.view_alarm_remind, 1, "alarm_display_length", 100, R.id.tv_display_remind, R.string.off},
        };
        for (Object[] row : rows) {
            settings.findViewById((Integer) row[0]).performClick();
            // Each row is expected to open its own dialog, the most recent one shown.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            ListView lines = dialog.findViewById(R.id.lv_setting_dialog);
            shadowOf(lines).performItemClick((Integer) row[1]);
            assertFalse(dialog.isShowing());
            // 0 is passed as the default, so a missing key fails for every row.
            assertEquals(row[3], prefs.getInt((String) row[2], 0));
            assertEquals(main.getString((Integer) row[5]), text(settings, (Integer) row[4]));
        }
        // Auto snooze kept to its own key; the reminder's icon is off with it.
        assertEquals(180, prefs.getInt("alarm_gradually_length", 0));
        assertEquals(R.drawable.icon_setting_unselect, icon(settings, R.id.iv_display_remind));

        // Opened again, each stored value is shown in its own unit.
        settings = openSettings();
        // A fresh screen formats the stored counts through several_times and several_minutes, e.g.
        // 180 from the gradual row becomes 3 minutes.
        assertEquals(String.format(main.getString(R.string.several_times), 4), text(settings, R.id.tv_snooze_times));
        assertEquals(String.format(main.getString(R.string.several_minutes), 5), text(settings, R.id.tv_auto));
        assertEquals(String.format(main.getString(R.string.several_minutes), 3), text(settings, R.id.tv_gradually));
        settings.findViewById(R.id.ripple_view_snooze_times).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_setting_dialog)).performItemClick(6);
        assertEquals(main.getString(R.string.unlimited), text(openSettings(), R.id.tv_snooze_times));
    }

    @Test
    public void switchRowsFlipTheirOwnPrefsTheBedClockRowOpensAndBackCloses() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.ripple_view_headset_outside).performClick();
        // The default is false, so true can only come from the row having stored it.
        assertTrue(prefs.getBoolean("alarm_headest_outside", false));
        assertEquals(R.drawable.icon_setting_select, icon(settings, R.id.iv_headest_outside));
        settings.findViewById(R.id.ripple_view_charge_self_start).performClick();
        // The default is true, so false means the row stored false; the lock-screen key must stay
        // absent.
        assertFalse(prefs.getBoolean("is_open_screen_saver_charge", true));
        assertFalse(prefs.contains("is_open_lock_screen"));
        assertEquals(R.drawable.icon_setting_unselect, icon(settings, R.id.iv_view_charge_self_start));

        settings.findViewById(R.id.ripple_view_sleep_timing).performClick();
        assertEquals(SleepTimingActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.action_back).performClick();
        assertTrue(settings.isFinishing());

        // Gone by system back or by its own back, the screen leaves no admin-status receiver.
        for (boolean systemBack : new boolean[]{true, false}) {
            // Built without an intent; each pass leaves by one of the two back paths, then is
            // taken through destroy.
            ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
            if (systemBack) {
                screen.get().onBackPressed();
            } else {
                screen.get().findViewById(R.id.action_back).performClick();
            }
            screen.pause().stop().destroy();
        }
        // Checks every receiver registered with the application at this point, including any left
        // by the screens opened above.
        for (ShadowApplication.Wrapper receiver : shadowOf(main.getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.broadcastReceiver instanceof SettingFragment.ChangeAndimStatusReceiver);
        }
    }

    /** The default settings' rows are RippleLinearLayouts, which click once their ripple has shown. */
    private static final long RIPPLE = 150;

    @Test
    public void newAlarmTakesTheDefaultSettings() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.ripple_view_alarm_default).performClick();
        DefaultAlarmSettingActivity defaults = Robolectric.buildActivity(DefaultAlarmSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        // A press dims the row, as its screen draws it.
        View row = defaults.findViewById(R.id.bg_ripple_alarm_setting_item);
        // Press at (10, 10) so the row is pressed while the screen is drawn.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        final boolean[] dimmed = {false};
        View screen = defaults.getWindow().getDecorView();
        // Draws the whole window into a bitmap of its own size. The Canvas subclass records
        // whether drawColor ever receives exactly 0x15000000, and the OR keeps one match among
        // many draw calls.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawColor(int color) {
                dimmed[0] |= color == 0x15000000;
            }
        });
        assertTrue(dimmed[0]);
        // Cancelling ends the pressed state before the row is clicked.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        row.performClick();
        // Idles for RIPPLE so the row's delayed click runs and opens its dialog.
        ShadowLooper.idleMainLooper(RIPPLE, TimeUnit.MILLISECONDS);
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_setting_dialog)).performItemClick(4);
        // The method shows as verificaion_code here; the new alarm below is expected to store it
        // as "alarm_code".
        assertEquals(main.getString(R.string.verificaion_code), text(defaults, R.id.tv_alarm_method));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        defaults.findViewById(R.id.ripple_view_ring).performClick();
        ShadowLooper.idleMainLooper(RIPPLE, TimeUnit.MILLISECONDS);
        Intent request = shadowOf(defaults).getNextStartedActivity();
        RingSelectActivity picker = Robolectric.buildActivity(RingSelectActivity.class, request).setup().get();
        String rain = main.getString(R.string.rain);
        // Page 2 holds the built-in sounds, where rain is listed.
        RingPickerTest.tap(picker, 2, rain);
        picker.findViewById(R.id.sure_btn).performClick();
        shadowOf(defaults).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(rain, text(defaults, R.id.tv_ring));
        // The picker opens again on the ring just picked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        defaults.findViewById(R.id.ripple_view_ring).performClick();
        ShadowLooper.idleMainLooper(RIPPLE, TimeUnit.MILLISECONDS);
        // The next request carries the picked name under "ring_name", so the picker can open on
        // it.
        assertEquals(rain, shadowOf(defaults).getNextStartedActivity().getStringExtra("ring_name"));

        SeekBar volume = defaults.findViewById(R.id.sb_volumn);
        volume.setProgress(3);
        // setProgress alone does not call onStopTrackingTouch, which only follows a drag, so the
        // listener is called directly to commit the volume.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);

        // The days dialog comes with Monday to Friday: keep Monday and Wednesday, add Sunday.
        defaults.findViewById(R.id.ripple_view_repeat).performClick();
        ShadowLooper.idleMainLooper(RIPPLE, TimeUnit.MILLISECONDS);
        Dialog days = ShadowDialog.getLatestDialog();
        // Unticking Tuesday, Thursday and Friday from Monday to Friday, and ticking Sunday, leaves
        // Monday, Wednesday and Sunday.
        for (int day : new int[]{R.id.cb_tuesday, R.id.cb_thursday, R.id.cb_friday, R.id.cb_sunday}) {
            days.findViewById(day).performClick();
        }
        days.findViewById(R.id.sure_btn).performClick();
        // Thursday ticked and cancelled is not stored by the next OK.
        for (int button : new int[]{R.id.cancel_btn, R.id.sure_btn}) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            defaults.findViewById(R.id.ripple_view_repeat).performClick();
            ShadowLooper.idleMainLooper(RIPPLE, TimeUnit.MILLISECONDS);
            days = ShadowDialog.getLatestDialog();
            // On the cancel pass Thursday is ticked and then dropped. The sure pass confirms the
            // dialog unchanged, so the stored days must still lack Thursday.
            if (button == R.id.cancel_btn) {
                days.findViewById(R.id.cb_thursday).performClick();
            }
            days.findViewById(button).performClick();
        }
        // Reopened, the screen shows the stored method.
        assertEquals(main.getString(R.string.verificaion_code), text(Robolectric.buildActivity(
                DefaultAlarmSettingActivity.class).setup().get(), R.id.tv_alarm_method));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(R.id.fab_add_alarm_clock).performClick();
        Activity add = Robolectric.buildActivity(AddAlarmActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.sure_btn).performClick();
        // The add screen returns its alarm as the parcelable extra "alarm_clock", taken from the
        // stored defaults.
        AlarmClock alarm = shadowOf(add).getResultIntent().getParcelableExtra("alarm_clock");
        assertEquals("alarm_code", alarm.getMethod());
        assertEquals(rain, alarm.getRingName());
        assertEquals("android.resource://com.teltator.alarmclock/" + R.raw.rain, alarm.getRingUrl());
        assertEquals(3, alarm.getVolume());
        // Days ascending, as the next-ring count needs them.
        assertEquals("1,3,7,", alarm.getWeeks());
    }

    @Test
    public void uninstallRowRequestsDeviceAdminAndItsIconFollows() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.ripple_view_auto_uninstall).performClick();
        Intent request = shadowOf(settings).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        // The requested admin must be SettingFragment.AdminReceiver, whose class name is checked
        // next.
        ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(SettingFragment.AdminReceiver.class.getName(), admin.getClassName());
        assertEquals(main.getString(R.string.permission_actived_admin),
                request.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));

        // The user grants it in the system screen.
        DevicePolicyManager policy = (DevicePolicyManager) main.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Marks the admin active on the policy shadow, as the system would after the user agrees.
        shadowOf(policy).setActiveAdmin(admin);
        // An OK result with no data is enough for the icon to switch on.
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(R.drawable.icon_setting_select, icon(settings, R.id.iv_view_uninstall));

        // Tapped again: admin is removed, and the system's "disabled" call turns the icon off.
        settings.findViewById(R.id.ripple_view_auto_uninstall).performClick();
        // The second tap removes the admin itself, but the icon waits for the disabled broadcast.
        assertFalse(policy.isAdminActive(admin));
        // Robolectric sends no admin broadcast, so a new AdminReceiver gets the disabled action
        // directly, and the looper is then idled so its update reaches the screen.
        new SettingFragment.AdminReceiver().onReceive(main, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.icon_setting_unselect, icon(settings, R.id.iv_view_uninstall));
    }
}
