/*
 * Renders the alarm settings screen, loads each stored option from one private SharedPreferences
 * file into its row, and writes a change back when a row is tapped. Switch rows flip a stored
 * boolean and their icon right away. List rows open a shared option dialog that rebuilds one list
 * of SettingBean rows per option and stores the chosen row's id. The anti-uninstall row grants or
 * removes device-admin rights through DevicePolicyManager. Admin changes come back either through
 * onActivityResult or through a broadcast from the nested AdminReceiver, which updates the icon
 * while the screen is open.
 */
package com.teltator.alarmclock.fragment;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.activities.DefaultAlarmSettingActivity;
import com.teltator.alarmclock.activities.SleepTimingActivity;
import com.teltator.alarmclock.bean.SettingBean;

import app.alarm.SettingAdapter;
import app.alarm.FirebaseTracker;
import app.alarm.LogUtil;
import app.alarm.AlarmUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles every row click itself, so a single onClick dispatches on view id for all rows
 * registered in initViews.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

    FrameLayout.LayoutParams adLayoutParams;

    /**
     * Assigned in onCreateView before initViews runs, and read or written by initViews, onClick
     * and every dialog click handler. It points at the same file that applyWallpaper reads.
     */
    private SharedPreferences preferences;

    /**
     * These labels are filled once in initViews and then overwritten with the chosen row's title
     * by the matching dialog's click handler, so they show either a formatted number or a fixed
     * string.
     */
    private TextView snoozeLengthText;
    private TextView snoozeTimesText;
    private TextView startWeekText;
    private TextView gradualText;
    private TextView autoSnoozeText;
    private TextView displayRemindText;

    /**
     * Each switch icon shows either icon_setting_select or icon_setting_unselect, and that choice
     * must match the stored value or admin state read in initViews.
     */
    private ImageView headsetOutsideIcon;
    private ImageView uninstallIcon;
    private ImageView chargeSelfStartIcon;

    private ImageView displayRemindIcon;

    /**
     * One list reused by all six option dialogs. Each dialog clears it and refills it, with row 0
     * always a title row that ignores clicks. Only one dialog is built at a time, so the click
     * listener of the open dialog sees its own rows.
     */
    private List<SettingBean> settingBeans = new ArrayList<>();
    private SettingAdapter adapter;

    /**
     * Both are set in onCreate and are needed before initViews calls isAdminActive. The same
     * component is used to check, request and remove admin rights.
     */
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;

    /**
     * Holds the receiver so closeSettings or onDestroyView can unregister the same instance that
     * onCreateView registered.
     */
    private Boolean isAdminPending = false;

    /**
     * Set in onCreateView and reset to null after unregistering. The null check in closeSettings
     * and onDestroyView keeps the receiver from being unregistered twice, which
     * Context.unregisterReceiver rejects with an IllegalArgumentException.
     */
    private ChangeAndimStatusReceiver statusReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseTracker.getInstance(getActivity()).logEvent("屏幕浏览", "设置页面");

        // This is done in onCreate because onCreate runs before onCreateView, whose initViews call
        // already queries admin state.
        devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Points at the nested static AdminReceiver, so the system's admin dialog and
        // isAdminActive both refer to this app's receiver.
        adminComponent = new ComponentName(getActivity(), AdminReceiver.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_setting, container, false);

        // The wallpaper goes on before the rows are wired, so it sits behind the settings content.
        applyWallpaper(view);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teltator.alarmclock.setting_admin_status");
        statusReceiver = new ChangeAndimStatusReceiver();
        // Listens for the action that AdminReceiver.onDisabled broadcasts, so a removal of admin
        // rights made elsewhere still updates the uninstall icon.
        getActivity().registerReceiver(statusReceiver, filter);
        // This must be assigned before initViews, which reads every setting through this field.
        preferences = getActivity().getSharedPreferences("extra_weac_shared_preferences_file", android.content.Context.MODE_PRIVATE);
        initViews(view);
        return view;
    }

    /**
     * Reads the stored wallpaper file name, which is null when none was saved. It hands that name,
     * the root layout, the image view and a color resource to AlarmUtils.loadWallpaperInActivity,
     * which does the drawing.
     */
    private void applyWallpaper(View view) {
        ViewGroup rootView = (ViewGroup) view.findViewById(R.id.new_alarm_clock_llyt);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_wallpaper);
        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                "extra_weac_shared_preferences_file", android.content.Context.MODE_PRIVATE);
        String wallpaperFileName = sharedPref.getString("wallpaper_path", null);
        AlarmUtils.loadWallpaperInActivity(rootView, imageView,
                getActivity(), wallpaperFileName, getActivity().getResources().getColor(R.color.black_trans40));
    }

    /**
     * Wires click handling on each row and sets every label and icon from stored values. The
     * defaults used here when a key is missing (10, 3, 7, 60, 100, 10, false, true) are the same
     * values the dialogs later save when they find the key unset.
     */
    private void initViews(View view) {

        FrameLayout rl_default_alarm = (FrameLayout) view.findViewById(R.id.ripple_view_alarm_default);
        rl_default_alarm.setOnClickListener(this);
        FrameLayout rl_snooze_length = (FrameLayout) view.findViewById(R.id.ripple_view_snooze_length);
        rl_snooze_length.setOnClickListener(this);

        FrameLayout rl_snooze_times = (FrameLayout) view.findViewById(R.id.ripple_view_snooze_times);
        rl_snooze_times.setOnClickListener(this);

        FrameLayout rl_start_week = (FrameLayout) view.findViewById(R.id.ripple_view_start_week);
        rl_start_week.setOnClickListener(this);

        FrameLayout rl_gradually = (FrameLayout) view.findViewById(R.id.ripple_view_gradually);
        rl_gradually.setOnClickListener(this);

        FrameLayout rl_auto_snooze = (FrameLayout) view.findViewById(R.id.ripple_view_auto_snooze);
        rl_auto_snooze.setOnClickListener(this);

        FrameLayout rl_headset_outside = (FrameLayout) view.findViewById(R.id.ripple_view_headset_outside);
        rl_headset_outside.setOnClickListener(this);

        FrameLayout rl_sleep_timing = (FrameLayout) view.findViewById(R.id.ripple_view_sleep_timing);
        rl_sleep_timing.setOnClickListener(this);

        FrameLayout rl_charge_self_start = (FrameLayout) view.findViewById(R.id.ripple_view_charge_self_start);
        rl_charge_self_start.setOnClickListener(this);

        headsetOutsideIcon = (ImageView) view.findViewById(R.id.iv_headest_outside);

        ImageView iconBack = (ImageView) view.findViewById(R.id.action_back);
        iconBack.setOnClickListener(this);

        LinearLayout llayt_alarm_remind = (LinearLayout) view.findViewById(R.id.view_alarm_remind);
        llayt_alarm_remind.setOnClickListener(this);

        FrameLayout rl_uninstall = (FrameLayout) view.findViewById(R.id.ripple_view_auto_uninstall);
        rl_uninstall.setOnClickListener(this);

        displayRemindIcon = (ImageView) view.findViewById(R.id.iv_display_remind);

        uninstallIcon = (ImageView) view.findViewById(R.id.iv_view_uninstall);
        chargeSelfStartIcon = (ImageView) view.findViewById(R.id.iv_view_charge_self_start);

        snoozeLengthText = (TextView) view.findViewById(R.id.tv_snooze_length);
        // When nap_interval is missing, this shows 10 minutes. The snooze length dialog writes 10
        // back in that case, so the two stay in agreement.
        snoozeLengthText.setText(String.format(getString(R.string.several_minutes), preferences.getInt("nap_interval", 10)));

        snoozeTimesText = (TextView) view.findViewById(R.id.tv_snooze_times);
        int napTimes = preferences.getInt("nap_times", 3);
        // A stored 6 stands for the "unlimited" row of the snooze times dialog. Values 1 to 5 are
        // shown as a count of times.
        snoozeTimesText.setText(napTimes == 6 ? getString(R.string.unlimited)
                : String.format(getString(R.string.several_times), napTimes));

        startWeekText = (TextView) view.findViewById(R.id.tv_start_week);
        updateStartWeekText(preferences.getInt("start_week_index", 7));

        gradualText = (TextView) view.findViewById(R.id.tv_gradually);

        // The gradual-volume dialog stores 30 or 60 for second options, 100 for off, and 180, 300
        // or 600 for minute options. Values 30 to 60 are shown as seconds, 100 as off, and
        // anything else is divided by 60, so 300 shows "5 minutes".
        if (preferences.getInt("alarm_gradually_length", 60) >= 30 &&
                preferences.getInt("alarm_gradually_length", 60) <= 60) {
            gradualText.setText(String.format(getString(R.string.several_second), preferences.getInt("alarm_gradually_length", 60)));
        } else if (preferences.getInt("alarm_gradually_length", 60) == 100) {
            gradualText.setText(getString(R.string.off));
        } else {
            // the stored value is in seconds
            gradualText.setText(String.format(getString(R.string.several_minutes), preferences.getInt("alarm_gradually_length", 60) / 60));
        }

        autoSnoozeText = (TextView) view.findViewById(R.id.tv_auto);

        // 100 is the "off" id used by the auto-snooze dialog. Any other stored value is a minute
        // count from that dialog (1, 5, 10, 15 or 30).
        if (preferences.getInt("alarm_auto_close", 100) != 100) {
            autoSnoozeText.setText(String.format(getString(R.string.several_minutes), preferences.getInt("alarm_auto_close", 100)));
        } else {
            autoSnoozeText.setText(getString(R.string.off));
        }

        displayRemindText = (TextView) view.findViewById(R.id.tv_display_remind);
        // As with auto-snooze, 100 means off. Otherwise the value is how many minutes before the
        // alarm the reminder shows, defaulting to 10.
        if (preferences.getInt("alarm_display_length", 10) == 100) {
            displayRemindText.setText(getString(R.string.off));
        } else {
            displayRemindText.setText(String.format(getString(R.string.several_minutes),
                    preferences.getInt("alarm_display_length", 10)));
        }

        if (preferences.getBoolean("alarm_headest_outside", false)) {
            headsetOutsideIcon.setImageResource(R.drawable.icon_setting_select);
        } else {
            headsetOutsideIcon.setImageResource(R.drawable.icon_setting_unselect);
        }

        // This icon is driven by the same 100 test as the label above, so "off" and an unselected
        // icon always appear together.
        if (preferences.getInt("alarm_display_length", 10) != 100) {
            displayRemindIcon.setImageResource(R.drawable.icon_setting_select);
        }else {
            displayRemindIcon.setImageResource(R.drawable.icon_setting_unselect);
        }

        // The state comes from the system rather than from a preference, because admin rights can
        // be revoked outside this app.
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            uninstallIcon.setImageResource(R.drawable.icon_setting_select);
        } else {
            uninstallIcon.setImageResource(R.drawable.icon_setting_unselect);
        }

        // Defaults to true, so charging screen saver starts out on until the user turns it off.
        if (preferences.getBoolean("is_open_screen_saver_charge", true)) {
            chargeSelfStartIcon.setImageResource(R.drawable.icon_setting_select);
        } else {
            chargeSelfStartIcon.setImageResource(R.drawable.icon_setting_unselect);
        }

        FrameLayout adContainerLayout = (FrameLayout) view.findViewById(R.id.fl_ad);
        // The "Setting" tag and 0 are passed unchanged to AlarmUtils.showBannerAd, which fills the
        // fl_ad container.
        AlarmUtils.showBannerAd(getActivity(), 0, adContainerLayout, adLayoutParams, "Setting");

    }

    /**
     * Maps a stored start-week id (1 to 7) to a weekday label, with 7 as the default. An id
     * outside 1 to 7 matches no case and leaves the text as it was.
     */
    private void updateStartWeekText(int startWeekIndex) {
        switch (startWeekIndex) {
            case 1:
                startWeekText.setText(getString(R.string.monday_all));
                break;
            case 2:
                startWeekText.setText(getString(R.string.tuesday_all));
                break;
            case 3:
                startWeekText.setText(getString(R.string.wednesday_all));

                break;
            case 4:
                startWeekText.setText(getString(R.string.tuesday_all));

                break;
            case 5:
                startWeekText.setText(getString(R.string.friday_all));
                break;
            case 6:
                startWeekText.setText(getString(R.string.saturday_all));
                break;
            case 7:
                startWeekText.setText(getString(R.string.sunday_all));
                break;
        }
    }


    @Override
    public void onClick(View view) {
        // Toggle rows change state in place; list rows call showOptionDialog with an index. The
        // indexes are 0 snooze length, 1 snooze times, 2 gradual volume, 3 reminder lead, 4 auto
        // snooze and 5 start week.
        switch (view.getId()) {
            case R.id.ripple_view_auto_uninstall:
                // The icon is not set to unselected here. Removing the admin makes the system call
                // AdminReceiver.onDisabled, whose broadcast reaches ChangeAndimStatusReceiver, and
                // that receiver updates the icon.
                if (devicePolicyManager.isAdminActive(adminComponent)) {
                    devicePolicyManager.removeActiveAdmin(adminComponent);
                    FirebaseTracker.getInstance(getActivity()).logEvent("设置页面", "防止应用卸载", "关");
                } else {
                    // Granting is not instant: the system shows a confirm screen, and the icon is
                    // updated in onActivityResult.
                    requestDeviceAdmin();
                }
                break;
            case R.id.ripple_view_headset_outside:
                // Reads the current stored value and writes its opposite, switching the icon in
                // the same branch so the view and storage move together. The default false matches
                // the one used in initViews.
                if (this.preferences.getBoolean("alarm_headest_outside", false)) {
                    headsetOutsideIcon.setImageResource(R.drawable.icon_setting_unselect);

                    preferences.edit().putBoolean("alarm_headest_outside", false).apply();
                    FirebaseTracker.getInstance(getActivity()).logEvent("设置页面", "扬声器", "关");
                } else {
                    FirebaseTracker.getInstance(getActivity()).logEvent("设置页面", "扬声器", "开");
                    headsetOutsideIcon.setImageResource(R.drawable.icon_setting_select);

                    preferences.edit().putBoolean("alarm_headest_outside", true).apply();
                }
                break;
            case R.id.ripple_view_charge_self_start:
                // This default of true must match the one in initViews. Otherwise the first tap
                // could store the same value the icon already shows.
                if (this.preferences.getBoolean("is_open_screen_saver_charge", true)) {
                    chargeSelfStartIcon.setImageResource(R.drawable.icon_setting_unselect);

                    preferences.edit().putBoolean("is_open_screen_saver_charge", false).apply();
                } else {
                    chargeSelfStartIcon.setImageResource(R.drawable.icon_setting_select);
                    preferences.edit().putBoolean("is_open_screen_saver_charge", true).apply();
                }
                break;
            case R.id.action_back:
                // The back icon leaves through closeSettings, which unregisters the receiver
                // before finishing the activity.
                closeSettings();
                break;
            case R.id.ripple_view_alarm_default:
                AlarmUtils.openActivity(getActivity(), DefaultAlarmSettingActivity.class);
                break;
            case R.id.ripple_view_snooze_length:
                showOptionDialog(getContext(), 0);
                break;
            case R.id.ripple_view_start_week:
                showOptionDialog(getContext(), 5);
                break;
            case R.id.ripple_view_snooze_times:
                showOptionDialog(getContext(), 1);
                break;
            case R.id.ripple_view_gradually:
                showOptionDialog(getContext(), 2);
                break;
            case R.id.ripple_view_auto_snooze:
                showOptionDialog(getContext(), 4);
                break;
            case R.id.view_alarm_remind:
                showOptionDialog(getContext(), 3);
                break;
            case R.id.ripple_view_sleep_timing:
                AlarmUtils.openActivity(getActivity(), SleepTimingActivity.class);
                break;
        }
    }

    /**
     * The receiver is unregistered first, while getActivity is still attached. The null reset then
     * lets onDestroyView skip a second unregister when the view is torn down after finish.
     */
    private void closeSettings() {
        if (statusReceiver != null) {
            getActivity().unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }
        getActivity().finish();
        // A zero enter animation and a slide-down exit animation. This call has to come right
        // after finish so that it applies to this activity's close.
        getActivity().overridePendingTransition(0, R.anim.move_out_bottom);
    }

    /**
     * Request code 1 is the one requestDeviceAdmin uses.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled admin request returns without any change. The icon stays unselected, which
        // fits, since the request is only made when admin was not active.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                // The state is checked again rather than trusting RESULT_OK, and the icon is set
                // from the actual state.
                if (devicePolicyManager.isAdminActive(adminComponent)) {
                    FirebaseTracker.getInstance(getActivity()).logEvent("设置页面", "防止应用卸载", "开");
                    uninstallIcon.setImageResource(R.drawable.icon_setting_select);
                } else {
                    uninstallIcon.setImageResource(R.drawable.icon_setting_unselect);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);

        }
    }


    /**
     * @param index 0:贪睡时长
     *              1.贪睡次数
     *              2.渐响时间
     *              3.提前响铃时间
     *              4.自动贪睡
     *              5.开始周
     */
    private void showOptionDialog(Context context, int index) {
        // Every option builds a fresh dialog and ListView. The shared settingBeans list and the
        // adapter are the only state carried over between openings.
        final AppCompatDialog dialog = new AppCompatDialog(context, R.style.dialog);

        View dialogView = View.inflate(context, R.layout.setting_dialog_layout, null);
        ListView listView = (ListView) dialogView.findViewById(R.id.lv_setting_dialog);
        // Each case follows the same steps: reset the list, add a title row and the option rows,
        // each with its stored id, mark the stored value as selected, attach a new adapter, then
        // install a click handler that saves the row id and updates the label.
        switch (index) {
            case 5:
                settingBeans.clear();
                adapter = null;
                // Row order matters, because the index lookups below and the click position both
                // use list positions: 1 Sunday (id 7), 2 Monday (1), 3 Saturday (6), 4 Friday (5).
                settingBeans.add(new SettingBean(0, getString(R.string.select_start_week), false));
                settingBeans.add(new SettingBean(7, getString(R.string.sunday_all), false));
                settingBeans.add(new SettingBean(1, getString(R.string.monday_all), false));
                settingBeans.add(new SettingBean(6, getString(R.string.saturday_all), false));
                settingBeans.add(new SettingBean(5, getString(R.string.friday_all), false));

                int startWeekIndex = preferences.getInt("start_week_index", 7);
                // A stored value that is not 7, 1, 6 or 5 leaves every row unselected, because no
                // branch matches.
                if (startWeekIndex == 7) {
                    settingBeans.get(1).setSelect(true);
                } else if (startWeekIndex == 1) {
                    settingBeans.get(2).setSelect(true);
                } else if (startWeekIndex == 6) {
                    settingBeans.get(3).setSelect(true);
                } else if (startWeekIndex == 5) {
                    settingBeans.get(4).setSelect(true);
                }

                adapter = new SettingAdapter(getContext(), settingBeans);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is the title row, so tapping it does nothing and the dialog
                        // stays open.
                        if (position != 0) {
                            for (int i = 0; i < settingBeans.size(); i++) {
                                if (i == position) {
                                    settingBeans.get(i).setSelect(true);
                                    // Saves the row's id, not its position. Tapping Saturday at
                                    // position 3 stores 6, which updateStartWeekText later maps
                                    // back to the Saturday label.
                                    preferences.edit().putInt("start_week_index", settingBeans.get(position).getId()).apply();
                                    startWeekText.setText(settingBeans.get(position).getTitle());
                                    FirebaseTracker.getInstance(getActivity()).logEvent("设置页面", "start week", settingBeans.get(position).getTitle());
                                } else {
                                    settingBeans.get(i).setSelect(false);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }
                });
                break;
            case 0:
                settingBeans.clear();
                adapter = null;
                settingBeans.add(new SettingBean(0, getString(R.string.snooze_length), false));
                settingBeans.add(new SettingBean(1, getString(R.string._1_minutes), false));
                settingBeans.add(new SettingBean(5, getString(R.string._5_minutes), false));
                settingBeans.add(new SettingBean(10, getString(R.string._10_minutes), false));
                settingBeans.add(new SettingBean(15, getString(R.string._15_minutes), false));

                // Here 0 is used as "never stored", unlike initViews, which defaults to 10. This
                // branch then marks the 10-minute row and saves 10, so the stored value matches
                // what initViews showed.
                int napLengthTime = preferences.getInt("nap_interval", 0);
                if (napLengthTime != 0) {
                    if (napLengthTime == 1) {
                        settingBeans.get(1).setSelect(true);
                    } else if (napLengthTime == 5) {
                        settingBeans.get(2).setSelect(true);
                    } else if (napLengthTime == 10) {
                        settingBeans.get(3).setSelect(true);
                    } else if (napLengthTime == 15) {
                        settingBeans.get(4).setSelect(true);
                    }
                } else {
                    settingBeans.get(3).setSelect(true);
                    preferences.edit().putInt("nap_interval", 10).apply();
                }

                adapter = new SettingAdapter(getContext(), settingBeans);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position != 0) {
                            for (int i = 0; i < settingBeans.size(); i++) {
                                if (i == position) {
                                    settingBeans.get(i).setSelect(true);
                                    // For example, tapping position 2 stores id 5, and initViews
                                    // later formats it with several_minutes as 5 minutes.
                                    preferences.edit().putInt("nap_interval", settingBeans.get(position).getId()).apply();
                                    snoozeLengthText.setText(settingBeans.get(position).getTitle());
                                    FirebaseTracker.getInstance(getActivity()).logEvent("设置页面", "小睡时间", settingBeans.get(position).getTitle());
                                } else {
                                    settingBeans.get(i).setSelect(false);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }
                });

                break;
            case 1:
                settingBeans.clear();
                adapter = null;

                // Ids 1 to 5 are literal counts. Id 6 is the "unlimited" row that initViews checks
                // for with napTimes == 6.
                settingBeans.add(new SettingBean(0, getString(R.string.max_snooze), false));

                settingBeans.add(new SettingBean(1, getString(R.string._1_times), false));
                settingBeans.add(new SettingBean(2, getString(R.string._2_times), false));
                settingBeans.add(new SettingBean(3, getString(R.string._3_times), false));
                settingBeans.add(new SettingBean(4, getString(R.string._4_times), false));
                settingBeans.add(new SettingBean(5, getString(R.string._5_times), false));
                settingBeans.add(new SettingBean(6, getString(R.string.unlimited), false));

                int napTimes = preferences.getInt("nap_times", 0);
                if (napTimes != 0) {
                    if (napTimes == 1) {
                        settingBeans.get(1).setSelect(true);
                    } else if (napTimes == 2) {
                        settingBeans.get(2).setSelect(true);
                    } else if (napTimes == 3) {
                        settingBeans.get(3).setSelect(true);
                    } else if (napTimes == 4) {
                        settingBeans.get(4).setSelect(true);
                    } else if (napTimes == 5) {
                        settingBeans.get(5).setSelect(true);
                    } else if (napTimes == 6) {
                        settingBeans.get(6).setSelect(true);
                    }
                } else {
                    // With nothing stored, the 3-times row (position 3) is selected and 3 is
                    // saved, the same default that initViews shows.
                    settingBeans.get(3).setSelect(true);
                    preferences.edit().putInt("nap_times", 3).apply();
                }


                adapter = new SettingAdapter(getContext(), settingBeans);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        if (position != 0) {
                            for (int i = 0; i < settingBeans.size(); i++) {
                                if (i == position) {
                                    settingBeans.get(i).setSelect(true);
                                    // No analytics event is logged for this option, unlike the
                                    // other list dialogs.
                                    preferences.edit().putInt("nap_times", settingBeans.get(position).getId()).apply();
                                    snoozeTimesText.setText(settingBeans.get(position).getTitle());
                                } else {
                                    settingBeans.get(i).setSelect(false);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }
                });

                break;
            case 2:
                settingBeans.clear();
                adapter = null;
                settingBeans.add(new SettingBean(0, getString(R.string.gradually_increase_vulume), false));
                // Ids are in seconds, except 100, which marks "off". 100 is outside the 30 to 60
                // second range and is not a minute option, which is why initViews can test for it
                // separately.
                settingBeans.add(new SettingBean(100, getString(R.string.off), false));
                settingBeans.add(new SettingBean(30, getString(R.string._30_seconds), false));
                settingBeans.add(new SettingBean(60, getString(R.string._60_seconds), false));
                settingBeans.add(new SettingBean(180, getString(R.string._3_minutes), false));
                settingBeans.add(new SettingBean(300, getString(R.string._5_minutes), false));
                settingBeans.add(new SettingBean(600, getString(R.string._10_minutes), false));

                int graduallyLength = preferences.getInt("alarm_gradually_length", 0);
                if (graduallyLength != 0) {
                    if (graduallyLength == 100) {
                        settingBeans.get(1).setSelect(true);
                    } else if (graduallyLength == 30) {
                        settingBeans.get(2).setSelect(true);
                    } else if (graduallyLength == 60) {
                        settingBeans.get(3).setSelect(true);
                    } else if (graduallyLength == 180) {
                        settingBeans.get(4).setSelect(true);
                    } else if (graduallyLength == 300) {
                        settingBeans.get(5).setSelect(true);
                    } else if (graduallyLength == 600) {
                        settingBeans.get(6).setSelect(true);
                    }

                } else {
                    // With nothing stored, the 60-second row is selected and 60 is saved, matching
                    // the default in initViews.
                    settingBeans.get(3).setSelect(true);
                    preferences.edit().putInt("alarm_gradually_length", 60).apply();
                }

                adapter = new SettingAdapter(getContext(), settingBeans);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position != 0) {
                            for (int i = 0; i < settingBeans.size(); i++) {
                                if (i == position) {
                                    settingBeans.get(i).setSelect(true);
                                    // Tapping the "3 minutes" row stores 180, which initViews
                                    // later shows as 180 / 60 = 3 minutes.
                                    preferences.edit().putInt("alarm_gradually_length", settingBeans.get(position).getId()).apply();
                                    gradualText.setText(settingBeans.get(position).getTitle());
                                    FirebaseTracker.getInstance(getActivity()).logEvent("设置页面", "渐响时间", settingBeans.get(position).getTitle());
                                } else {
                                    settingBeans.get(i).setSelect(false);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }
                });
                break;
            case 4:
                settingBeans.clear();
                adapter = null;
                settingBeans.add(new SettingBean(0, getString(R.string.auto_snooze), false));
                // 100 again means off. The other ids are minute counts that initViews prints
                // unchanged.
                settingBeans.add(new SettingBean(100, getString(R.string.off), false));
                settingBeans.add(new SettingBean(1, getString(R.string._1_minutes), false));
                settingBeans.add(new SettingBean(5, getString(R.string._5_minutes), false));
                settingBeans.add(new SettingBean(10, getString(R.string._10_minutes), false));
                settingBeans.add(new SettingBean(15, getString(R.string._15_minutes), false));
                settingBeans.add(new SettingBean(30, getString(R.string._30_minutes), false));


                int autoClose = preferences.getInt("alarm_auto_close", 0);
                if (autoClose != 0) {
                    if (autoClose == 100) {
                        settingBeans.get(1).setSelect(true);
                    } else if (autoClose == 1) {
                        settingBeans.get(2).setSelect(true);
                    } else if (autoClose == 5) {
                        settingBeans.get(3).setSelect(true);
                    } else if (autoClose == 10) {
                        settingBeans.get(4).setSelect(true);
                    } else if (autoClose == 15) {
                        settingBeans.get(5).setSelect(true);
                    } else if (autoClose == 30) {
                        settingBeans.get(6).setSelect(true);
                    }
                } else {
                    // Unlike the other dialogs, the default here is the off row (position 1, id
                    // 100), matching the 100 default in initViews.
                    settingBeans.get(1).setSelect(true);
                    preferences.edit().putInt("alarm_auto_close", 100).apply();
                }

                adapter = new SettingAdapter(getContext(), settingBeans);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position != 0) {
                            for (int i = 0; i < settingBeans.size(); i++) {
                                if (i == position) {
                                    settingBeans.get(i).setSelect(true);
                                    preferences.edit().putInt("alarm_auto_close", settingBeans.get(position).getId()).apply();
                                    autoSnoozeText.setText(settingBeans.get(position).getTitle());
                                    // The result is logged under the event label given here, while
                                    // the stored key is alarm_auto_close.
                                    FirebaseTracker.getInstance(getActivity()).logEvent("设置页面", "小睡次数", settingBeans.get(position).getTitle());
                                } else {
                                    settingBeans.get(i).setSelect(false);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }
                });

                break;
            case 3:
                settingBeans.clear();
                adapter = null;
                settingBeans.add(new SettingBean(0, getString(R.string.display_next_alarm), false));
                // 100 is off, and the rest are minutes before the alarm. initViews applies the
                // same 100 test to both the label and the icon.
                settingBeans.add(new SettingBean(100, getString(R.string.off), false));
                settingBeans.add(new SettingBean(5, getString(R.string.before_5_minutes), false));
                settingBeans.add(new SettingBean(10, getString(R.string.before_10_minutes), false));
                settingBeans.add(new SettingBean(15, getString(R.string.before_15_minutes), false));
                settingBeans.add(new SettingBean(30, getString(R.string.before_30_minutes), false));
                settingBeans.add(new SettingBean(60, getString(R.string.before_60_minutes), false));

                int idRemind = preferences.getInt("alarm_display_length", 0);

                if (idRemind != 0) {
                    if (idRemind == 100) {
                        settingBeans.get(1).setSelect(true);
                    } else if (idRemind == 5) {
                        settingBeans.get(2).setSelect(true);
                    } else if (idRemind == 10) {
                        settingBeans.get(3).setSelect(true);
                    } else if (idRemind == 15) {
                        settingBeans.get(4).setSelect(true);
                    } else if (idRemind == 30) {
                        settingBeans.get(5).setSelect(true);
                    } else if (idRemind == 60) {
                        settingBeans.get(6).setSelect(true);
                    }
                } else {
                    // With nothing stored, the 10-minute row is selected and 10 is saved, matching
                    // the initViews default.
                    settingBeans.get(3).setSelect(true);
                    preferences.edit().putInt("alarm_display_length", 10).apply();
                }

                adapter = new SettingAdapter(getContext(), settingBeans);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position != 0) {
                            for (int i = 0; i < settingBeans.size(); i++) {
                                if (i == position) {
                                    settingBeans.get(i).setSelect(true);
                                    preferences.edit().putInt("alarm_display_length", settingBeans.get(position).getId()).apply();
                                    displayRemindText.setText(settingBeans.get(position).getTitle());
                                } else {
                                    settingBeans.get(i).setSelect(false);
                                }
                            }
                            // Position 1 is the off row (id 100), so the icon here follows the
                            // same rule as initViews: unselected only when the stored value is
                            // 100.
                            if (position == 1) {
                                displayRemindIcon.setImageResource(R.drawable.icon_setting_unselect);
                            }else {
                                displayRemindIcon.setImageResource(R.drawable.icon_setting_select);
                            }
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }
                });
                break;

        }

        dialog.setContentView(dialogView);
        // The dialog is sized to 70% of the screen width. On a 1080-pixel-wide screen, 1080 * 7 /
        // 10 = 756 pixels, with integer division.
        int screenWidth = AlarmUtils.getScreenWidth();

        Window dialogWindow = dialog.getWindow();
        // getWindow can return null, so the width and gravity are only set when a window exists.
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = screenWidth * 7 / 10;
            params.gravity = Gravity.CENTER;
        }

        dialog.show();
    }

    /**
     * Opens the system screen that asks the user to grant admin rights to adminComponent, with an
     * explanation string. Request code 1 is the one onActivityResult checks for.
     */
    private void requestDeviceAdmin() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, this.adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.permission_actived_admin));
        startActivityForResult(intent, 1);
    }


    /**
     * Pairs with the register in onCreateView, for every way the screen goes: system back, or the
     * view made again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // On most exits closeSettings has already unregistered the receiver and cleared the field.
        // This check covers the other ways the view can be destroyed.
        if (statusReceiver != null) {
            getActivity().unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A DeviceAdminReceiver is created by the system, not by this fragment. It is declared static
     * so it has no link to a fragment instance and can run when the settings screen is not open.
     */
    public static class AdminReceiver extends DeviceAdminReceiver {

        private Context savedContext;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Set first: super.onReceive calls onEnabled or onDisabled, which log with it.
            savedContext = context;
            super.onReceive(context, intent);
        }

        @Override
        public void onEnabled(Context context, Intent intent) {
            // Called by the system once the user confirms in the request screen. It logs the grant
            // but sends no broadcast, so the icon is updated in onActivityResult instead.
            super.onEnabled(context, intent);
            LogUtil.info("SettingFragment", "用户授权Admin权限");
            FirebaseTracker.getInstance(savedContext).logEvent("设置页面", "小睡时间", "开启Admin权限");

        }

        @Override
        public void onDisabled(Context context, Intent intent) {
            super.onDisabled(context, intent);

            // The action matches the filter registered in onCreateView. ChangeAndimStatusReceiver
            // reads admin_status with a default of false, so this broadcast makes it show the
            // unselected icon.
            Intent in = new Intent("com.teltator.alarmclock.setting_admin_status");

            in.getBooleanExtra("admin_status", false);
            context.sendBroadcast(in);
            FirebaseTracker.getInstance(savedContext).logEvent("设置页面", "小睡时间", "关闭Admin权限");
        }

    }


    /**
     * Declared as an inner, non-static class so it can reach uninstallIcon. It is only registered
     * while the view exists, between onCreateView and closeSettings or onDestroyView.
     */
    public class ChangeAndimStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as false, which turns the icon to unselected.
            boolean status = intent.getBooleanExtra("admin_status", false);
            if (status) {
                uninstallIcon.setImageResource(R.drawable.icon_setting_select);
            } else {
                uninstallIcon.setImageResource(R.drawable.icon_setting_unselect);
            }
        }
    }
}
