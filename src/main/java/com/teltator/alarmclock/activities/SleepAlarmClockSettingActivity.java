/*
 * Lets the user edit a sleep alarm passed in through the "sleep_alarm_clock" intent extra: its
 * repeat days, bedtime reminder offset, ring and volume. onCreate reads the bean, initViews wires
 * the seven day toggles and replays the stored week onto them, and showAlarmSettings fills the
 * reminder, ring and volume views. Every edit is written straight into the same
 * SleepAlarmClockBean instance. Leaving through the back button or the system back key returns
 * that bean as a RESULT_OK result. Ring choice is handed to RingSelectActivity with request code
 * 1, and the reminder offset is picked from a dialog list.
 */
package com.teltator.alarmclock.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.SettingBean;
import com.teltator.alarmclock.bean.SleepAlarmClockBean;

import app.alarm.AlarmUtils;
import app.alarm.FirebaseTracker;
import app.alarm.SettingAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class SleepAlarmClockSettingActivity extends BaseActivity implements View.OnClickListener, ToggleButton.OnCheckedChangeListener {
    private TextView reminderText;
    private TextView ringText;
    private SeekBar volumeSeekBar;
    /**
     * The bean being edited; every handler mutates it in place and it is sent back whole on exit.
     */
    private SleepAlarmClockBean alarmClock;
    /**
     * Cached copies of the ring fields, forwarded to RingSelectActivity when the ring row is
     * clicked.
     */
    private String remindRing;
    private String ringUrl;
    private int ringPager;
    private AppCompatDialog dialog;
    /**
     * Rows of the reminder dialog, rebuilt each time the dialog opens; row 0 is the title.
     */
    private List<SettingBean> settingBeans = new ArrayList<>();
    private SettingAdapter adapter;
    /**
     * Keyed by day number 1 (Monday) to 7 (Sunday), so the values iterate in week order no matter
     * which order the toggles were clicked.
     */
    private TreeMap<Integer, String> dayLabels;
    /**
     * Scratch buffer shared by both string builds in updateRepeat; it is reset with setLength(0)
     * before each use.
     */
    private StringBuilder repeatBuilder;
    /**
     * The seven flags mirror the toggle states and are what updateRepeat reads to pick its case.
     */
    private Boolean mondaySelected = false;
    private Boolean tuesdaySelected = false;
    private Boolean wednesdaySelected = false;
    private Boolean thursdaySelected = false;
    private Boolean fridaySelected = false;
    private Boolean saturdaySelected = false;
    private Boolean sundaySelected = false;
    private ToggleButton mondayToggle;
    private ToggleButton tuesdayToggle;
    private ToggleButton wednesdayToggle;
    private ToggleButton thursdayToggle;
    private ToggleButton fridayToggle;
    private ToggleButton saturdayToggle;
    private ToggleButton sundayToggle;
    /**
     * Private preferences file; only the wallpaper path is read from it here.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.zoomin, 0);
        setupWindow(false);
        setContentView(R.layout.activity_sleep_alarm_clock_setting);
        ViewGroup container = (ViewGroup) findViewById(R.id.fl_default_setting);
        preferences = getSharedPreferences("extra_weac_shared_preferences_file", MODE_PRIVATE);
        // Draws the saved wallpaper behind the layout, or works with a null path when none is
        // stored, tinted with the translucent black colour.
        AlarmUtils.loadWallpaperInActivity(
                container,
                (ImageView) findViewById(R.id.iv_wallpaper),
                this,
                preferences.getString("wallpaper_path", null),
                getResources().getColor(R.color.black_trans40));
        // Must run before initViews, because applyWeek there reads this bean's week.
        alarmClock = getIntent().getParcelableExtra("sleep_alarm_clock");
        initViews();
        showAlarmSettings();
    }

    /**
     * Copies the ring fields into the cached fields and fills the views from the bean. A reminder
     * value other than 0, 5, 15 or 30 leaves the reminder text as the layout sets it.
     */
    private void showAlarmSettings() {
        remindRing = alarmClock.getRemindRing();
        ringUrl = alarmClock.getRingUrl();
        ringPager = alarmClock.getRingPager();
        ringText.setText(remindRing);
        int bedTimeReminder = alarmClock.getBedTimeReminder();
        if (bedTimeReminder == 0) {
            reminderText.setText(getString(R.string.bedtime));
        } else if (bedTimeReminder == 5) {
            reminderText.setText(getString(R.string._5_minutes));
        } else if (bedTimeReminder == 15) {
            reminderText.setText(getString(R.string._15_minutes));
        } else if (bedTimeReminder == 30) {
            reminderText.setText(getString(R.string._30_minutes));
        }
        // The max set in initViews bounds this progress; SeekBar clamps any value above it.
        int volume = alarmClock.getVolume();
        volumeSeekBar.setProgress(volume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The volume is stored only when the drag ends, not on every progress step, so one
            // gesture gives one write and one logged event.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                alarmClock.setVolume(seekBar.getProgress());
                FirebaseTracker.getInstance(getApplication()).logEvent("就寝设置页面", "音量调节", seekBar.getProgress());
            }
        });
    }

    /**
     * Binds the views and restores the saved week. Listeners are attached first and dayLabels and
     * repeatBuilder are created before applyWeek runs, because its setChecked calls fire
     * onCheckedChanged, which uses both.
     */
    private void initViews() {
        mondayToggle = (ToggleButton) findViewById(R.id.tog_btn_monday);
        tuesdayToggle = (ToggleButton) findViewById(R.id.tog_btn_tuesday);
        wednesdayToggle = (ToggleButton) findViewById(R.id.tog_btn_wednesday);
        thursdayToggle = (ToggleButton) findViewById(R.id.tog_btn_thursday);
        fridayToggle = (ToggleButton) findViewById(R.id.tog_btn_friday);
        saturdayToggle = (ToggleButton) findViewById(R.id.tog_btn_saturday);
        sundayToggle = (ToggleButton) findViewById(R.id.tog_btn_sunday);

        // set listeners
        mondayToggle.setOnCheckedChangeListener(this);
        tuesdayToggle.setOnCheckedChangeListener(this);
        wednesdayToggle.setOnCheckedChangeListener(this);
        thursdayToggle.setOnCheckedChangeListener(this);
        fridayToggle.setOnCheckedChangeListener(this);
        saturdayToggle.setOnCheckedChangeListener(this);
        sundayToggle.setOnCheckedChangeListener(this);

        dayLabels = new TreeMap<>();
        repeatBuilder = new StringBuilder();

        findViewById(R.id.action_back).setOnClickListener(this);
        findViewById(R.id.bg_ripple_sleep_setting_reminder).setOnClickListener(this);
        reminderText = (TextView) findViewById(R.id.tv_sleep_alarm_setting_reminder);
        findViewById(R.id.ripple_view_ring).setOnClickListener(this);
        ringText = (TextView) findViewById(R.id.tv_ring);
        LinearLayout volumeLayout = (LinearLayout) findViewById(R.id.view_volume);
        volumeSeekBar = (SeekBar) findViewById(R.id.sb_volumn);
        //显示媒体 的音量
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The seek bar range is the media stream's volume scale, so the stored volume is a step on
        // that stream, not a percentage.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        // Replaying the week checks toggles, which runs updateRepeat and rewrites the bean's
        // repeat and week from the toggle state.
        applyWeek(alarmClock.getWeek());
    }

    /**
     * The back row returns the edited bean; the other two rows log a click and open the reminder
     * dialog or the ring picker.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_back:
                Intent data = new Intent();
                data.putExtra("sleep_alarm_clock", alarmClock);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.bg_ripple_sleep_setting_reminder:
                FirebaseTracker.getInstance(this).logEvent("就寝设置页面", "提醒时间", "点击");
                showBedTimeDialog(this, 0);
                break;
            case R.id.ripple_view_ring:
                FirebaseTracker.getInstance(this).logEvent("就寝设置页面", "铃声选择", "点击");
                // isFastClick guards against a double tap starting the picker twice.
                if (!AlarmUtils.isFastClick()) {
                    Intent intent = new Intent(this, RingSelectActivity.class);
                    intent.putExtra("ring_name", remindRing);
                    intent.putExtra("ring_url", ringUrl);
                    intent.putExtra("ring_pager_position", ringPager);
                    // Request code 1 here is the only code onActivityResult handles.
                    intent.putExtra("ring_request_type", 0);
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }

    /**
     * Only a RESULT_OK reply to request 1 is applied: the returned ring name, url and page
     * position (0 when absent) go into the bean and the ring label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1:
                        String ring = data.getStringExtra("ring_name");
                        String url = data.getStringExtra("ring_url");
                        int pager = data.getIntExtra("ring_pager_position", 0);
                        alarmClock.setRemindRing(ring);
                        alarmClock.setRingUrl(url);
                        alarmClock.setRingPager(pager);
                        FirebaseTracker.getInstance(getApplication()).logEvent("就寝设置页面", "选中音乐种类", pager);
                        ringText.setText(ring);
                        break;
                }
                break;
        }
    }

    /**
     * Only type 0 fills the dialog. It shows a single-choice list of reminder offsets and writes
     * the picked offset into the bean.
     */
    private void showBedTimeDialog(Context context, int type) {
        dialog = new AppCompatDialog(context, R.style.dialog);
        switch (type) {
            case 0:
                View view = View.inflate(context, R.layout.setting_dialog_layout, null);
                ListView lvType = (ListView) view.findViewById(R.id.lv_setting_dialog);
                // Clearing first keeps rows from earlier openings from piling up in the shared
                // list.
                settingBeans.clear();
                adapter = null;
                // Each row's id is the reminder offset in minutes; the title row also has id 0,
                // but clicks on it are ignored.
                settingBeans.add(new SettingBean(0, getString(R.string.bedtime_reminder), false));
                settingBeans.add(new SettingBean(0, getString(R.string.bedtime), false));
                settingBeans.add(new SettingBean(5, getString(R.string.minutes_before_5), false));
                settingBeans.add(new SettingBean(15, getString(R.string.minutes_before_15), false));
                settingBeans.add(new SettingBean(30, getString(R.string.minutes_before_30), false));

                // Pre-selects the row whose id matches the stored offset, e.g. 15 marks row 3.
                int bedTimeReminder = alarmClock.getBedTimeReminder();
                if (bedTimeReminder == 0) {
                    settingBeans.get(1).setSelect(true);
                } else if (bedTimeReminder == 5) {
                    settingBeans.get(2).setSelect(true);
                } else if (bedTimeReminder == 15) {
                    settingBeans.get(3).setSelect(true);
                } else if (bedTimeReminder == 30) {
                    settingBeans.get(4).setSelect(true);
                }
                adapter = new SettingAdapter(this, settingBeans);
                lvType.setAdapter(adapter);

                lvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // the first row is the dialog title
                        if (position != 0) {
                            // Marks only the clicked row selected. Clicking row 4 stores 30 as the
                            // reminder and shows that row's title in the reminder text.
                            for (int i = 0; i < settingBeans.size(); i++) {
                                if (i == position) {
                                    settingBeans.get(i).setSelect(true);
                                    alarmClock.setBedTimeReminder(settingBeans.get(position).getId());
                                    FirebaseTracker.getInstance(getApplication()).logEvent("就寝设置页面", "提醒时长", settingBeans.get(position).getId());
                                    reminderText.setText(settingBeans.get(position).getTitle());
                                } else {
                                    settingBeans.get(i).setSelect(false);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setContentView(view);
                int screenWidth = AlarmUtils.getScreenWidth();
                AlarmUtils.getScreenHeight();
                Window dialogWindow = dialog.getWindow();
                if (dialogWindow != null) {
                    WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                    // Integer math gives 70% of the screen width, e.g. 1080 * 7 / 10 = 756 pixels.
                    layoutParams.width = screenWidth * 7 / 10;
                    layoutParams.gravity = Gravity.CENTER;
                }
                break;
        }

        dialog.show();
    }

    /**
     * Returns the edited bean the same way the back row does.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("sleep_alarm_clock", alarmClock);
        setResult(RESULT_OK, data);
        finish();
        super.onBackPressed();
    }

    /**
     * Logs a page-exit event on every destroy.
     */
    @Override
    protected void onDestroy() {
        FirebaseTracker.getInstance(this).logEvent("就寝设置页面", "退出页面");
        super.onDestroy();
    }

    /**
     * Each toggle sets its day flag and adds or removes its label under the day number, then
     * recomputes the repeat text and week string.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.tog_btn_monday:
                if (isChecked) {
                    mondaySelected = true;
                    dayLabels.put(1, getString(R.string.one_h));
                    updateRepeat();
                } else {
                    mondaySelected = false;
                    dayLabels.remove(1);
                    updateRepeat();
                }
                break;
            case R.id.tog_btn_tuesday:
                if (isChecked) {
                    tuesdaySelected = true;
                    dayLabels.put(2, getString(R.string.two_h));
                    updateRepeat();
                } else {
                    tuesdaySelected = false;
                    dayLabels.remove(2);
                    updateRepeat();
                }
                break;
            case R.id.tog_btn_wednesday:
                if (isChecked) {
                    wednesdaySelected = true;
                    dayLabels.put(3, getString(R.string.three_h));
                    updateRepeat();
                } else {
                    wednesdaySelected = false;
                    dayLabels.remove(3);
                    updateRepeat();
                }
                break;
            case R.id.tog_btn_thursday:
                if (isChecked) {
                    thursdaySelected = true;
                    dayLabels.put(4, getString(R.string.four_h));
                    updateRepeat();
                } else {
                    thursdaySelected = false;
                    dayLabels.remove(4);
                    updateRepeat();
                }
                break;
            case R.id.tog_btn_friday:
                if (isChecked) {
                    fridaySelected = true;
                    dayLabels.put(5, getString(R.string.five_h));
                    updateRepeat();
                } else {
                    fridaySelected = false;
                    dayLabels.remove(5);
                    updateRepeat();
                }
                break;
            case R.id.tog_btn_saturday:
                if (isChecked) {
                    saturdaySelected = true;
                    dayLabels.put(6, getString(R.string.six_h));
                    updateRepeat();
                } else {
                    saturdaySelected = false;
                    dayLabels.remove(6);
                    updateRepeat();
                }
                break;
            case R.id.tog_btn_sunday:
                if (isChecked) {
                    sundaySelected = true;
                    // Sunday is stored as 7, so it sorts last in dayLabels and in the week string.
                    dayLabels.put(7, getString(R.string.day));
                    updateRepeat();
                } else {
                    sundaySelected = false;
                    dayLabels.remove(7);
                    updateRepeat();
                }
                break;
        }
    }

    /**
     * Derives the bean's repeat label and week string from the seven flags in three cases: all
     * days, no day, or some days.
     */
    private void updateRepeat() {
        // Non-short-circuit & on the unboxed flags; true only when all seven are set, giving the
        // every-day label and "1,2,3,4,5,6,7".
        if (mondaySelected & tuesdaySelected & wednesdaySelected & thursdaySelected & fridaySelected & saturdaySelected & sundaySelected) {
            alarmClock.setRepeat(getString(R.string.every_day));
            alarmClock.setWeek("1,2,3,4,5,6,7");
        } else if (
                !mondaySelected &
                        !tuesdaySelected &
                        !wednesdaySelected &
                        !thursdaySelected &
                        !fridaySelected &
                        !saturdaySelected &
                        !sundaySelected
                ) {
            alarmClock.setRepeat(getResources().getString(R.string.repeat_once));
            // With no day chosen, the label is repeat-once and week is null: no day repeats.
            alarmClock.setWeek(null);
        } else {
            // Reached only when at least one day is set, so the builder gets at least one label
            // and the trim below never goes negative.
            repeatBuilder.setLength(0);
            Iterator<String> iterator = dayLabels.values().iterator();
            while (iterator.hasNext()) {
                repeatBuilder.append(iterator.next());
                repeatBuilder.append(getResources().getString(R.string.caesura));
            }
            // Cuts one character off the end, where the last caesura separator was appended.
            repeatBuilder.setLength(repeatBuilder.length() - 1);
            alarmClock.setRepeat(repeatBuilder.toString());
            repeatBuilder.setLength(0);

            // Day numbers are appended in ascending order with a trailing comma, e.g. Monday and
            // Wednesday give "1,3,", with the label built from one_h, caesura and three_h.
            if (mondaySelected) {
                repeatBuilder.append("1,");
            }
            if (tuesdaySelected) {
                repeatBuilder.append("2,");
            }
            if (wednesdaySelected) {
                repeatBuilder.append("3,");
            }
            if (thursdaySelected) {
                repeatBuilder.append("4,");
            }
            if (fridaySelected) {
                repeatBuilder.append("5,");
            }
            if (saturdaySelected) {
                repeatBuilder.append("6,");
            }
            if (sundaySelected) {
                repeatBuilder.append("7,");
            }
            alarmClock.setWeek(repeatBuilder.toString());
            // Only this partial-week case logs the chosen days.
            FirebaseTracker.getInstance(this).logEvent("就寝设置页面", "重复周期", repeatBuilder.toString());
        }
    }

    /**
     * Checks the toggle for each day number in the stored week. Null or "alarm_week_null" checks
     * none and leaves the bean unchanged.
     */
    private void applyWeek(String week) {
        // String.split drops trailing empty strings, so "1,3," yields just "1" and "3".
        if (!("alarm_week_null".equals(week)) && week != null) {
            String[] weeks = week.split(",");
            for (String day : weeks) {
                // A token outside 1 to 7 is skipped; a non-numeric token makes parseInt throw
                // NumberFormatException. setChecked only fires the listener when the state
                // changes.
                switch (Integer.parseInt(day)) {
                    case 1:
                        mondayToggle.setChecked(true);
                        break;
                    case 2:
                        tuesdayToggle.setChecked(true);
                        break;
                    case 3:
                        wednesdayToggle.setChecked(true);
                        break;
                    case 4:
                        thursdayToggle.setChecked(true);
                        break;
                    case 5:
                        fridayToggle.setChecked(true);
                        break;
                    case 6:
                        saturdayToggle.setChecked(true);
                        break;
                    case 7:
                        sundayToggle.setChecked(true);
                        break;
                }
            }
        }
    }
}
