/*
 * Shows and edits the default settings applied to new alarms: how an alarm is dismissed, the
 * ringtone, the volume and the repeat days. Every value lives in the
 * "extra_weac_shared_preferences_file" preferences. loadSettings() copies them into the summary
 * views when the page opens. Each row then either opens an in-page AppCompatDialog or starts
 * RingSelectActivity. The dismiss-method list and the volume bar write their preference as soon as
 * they change. Repeat days are first held in per-day boolean flags and only written when the
 * dialog's confirm button is pressed. Most user actions also log an analytics event through
 * FirebaseTracker.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.SettingBean;

import app.alarm.AlarmUtils;
import app.alarm.FirebaseTracker;
import app.alarm.SettingAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The activity is its own click listener and checkbox listener, so one onClick() switch serves
 * both the page rows and the buttons inside the repeat dialog, and onCheckedChanged() serves the
 * seven day boxes.
 */
public class DefaultAlarmSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private AppCompatDialog settingDialog;
    private SettingAdapter settingAdapter;
    /**
     * Reused by each dismiss-method dialog; it is cleared and refilled every time, so row
     * positions 0 to 4 always match the order built in showSettingDialog().
     */
    private List<SettingBean> settingItems = new ArrayList<>();
    private TextView alarmMethodText;
    private TextView ringText;
    private SeekBar volumeSeekBar;
    /**
     * Every setting on this page is read from and written to this one preferences file, the same
     * one onCreate() reads the wallpaper path from.
     */
    private SharedPreferences prefs;
    /**
     * These three fields cache the stored ringtone so the current choice can be passed to
     * RingSelectActivity; onActivityResult() updates them together with the preferences.
     */
    private String ringName;
    private String ringUrl;
    private int ringPagerPosition;
    private TextView repeatText;

    /**
     * True only while all five weekday flags (or both weekend flags) are set; onClick() reads them
     * to decide whether a tap on the quick-select button checks or clears its days.
     */
    private boolean allWeekdays = false;
    private boolean allWeekend = false;

    private CheckBox mondayBox;
    private CheckBox tuesdayBox;
    private CheckBox wednesdayBox;
    private CheckBox thursdayBox;
    private CheckBox fridayBox;
    private CheckBox saturdayBox;
    private CheckBox sundayBox;
    /**
     * These flags are the source saveRepeatDays() reads, not the CheckBox views. showSettingDialog()
     * builds new boxes on every open and clears the flags before the stored days are applied.
     */
    private boolean mondayChecked;
    private boolean tuesdayChecked;
    private boolean wednesdayChecked;
    private boolean thursdayChecked;
    private boolean fridayChecked;
    private boolean saturdayChecked;
    private boolean sundayChecked;
    private TextView weekdayButton;
    private TextView weekendButton;
    /**
     * Shared scratch buffer: saveRepeatDays() fills it with day digits and showRepeatSummary()
     * refills it with day labels, and both empty it with setLength(0) before use.
     */
    private StringBuilder repeatBuilder;
    private TreeMap<Integer, String> dayNames;
    private String[] weekDayValues = new String[]{"1", "2", "3", "4", "5", "6", "7",};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout must be set before any findViewById(), and initViews()
        // must run before loadSettings(), which writes into the views it finds.
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
        FirebaseTracker.getInstance(this).logEvent("屏幕浏览", "默认设置页面");
        overridePendingTransition(R.anim.zoomin, 0);
        setupWindow(false);
        setContentView(R.layout.activity_default_alarm_setting);
        AlarmUtils.loadWallpaperInActivity((ViewGroup) findViewById(R.id.fl_default_setting), (ImageView) findViewById(R.id.iv_wallpaper), this, sharedPreferences.getString("wallpaper_path", null), getResources().getColor(R.color.black_trans40));
        prefs = getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
        repeatBuilder = new StringBuilder();
        dayNames = new TreeMap<>();
        initViews();
        loadSettings();
    }

    /**
     * Copies the stored settings into the summary views and attaches the volume listener. When
     * "alarm_method" holds none of the four known values, the method text keeps whatever the
     * layout gave it.
     */
    private void loadSettings() {
        String setMethod = prefs.getString("alarm_method", "alarm_default");
        if (setMethod.equals("alarm_default")) {
            alarmMethodText.setText(getString(R.string.my_default));
        } else if (setMethod.equals("alarm_shake")) {
            alarmMethodText.setText(getString(R.string.shake));
        } else if (setMethod.equals("alarm_math")) {
            alarmMethodText.setText(getString(R.string.math_problem));
        } else if (setMethod.equals("alarm_code")) {
            alarmMethodText.setText(getString(R.string.verificaion_code));
        }

        // When nothing is stored, the name defaults to the R.string.default_ring text and the URL
        // to "default_ring_url", the same marker onActivityResult() checks for.
        ringName = prefs.getString("ring_name", getString(R.string.default_ring));
        ringUrl = prefs.getString("ring_url", "default_ring_url");
        ringPagerPosition = prefs.getInt("ring_pager_position", 0);
        ringText.setText(ringName);
        // Defaults to 5 when unset. initViews() has already set the bar's maximum to the music
        // stream maximum, so a stored value above that maximum is clamped by
        // SeekBar.setProgress().
        int volume = prefs.getInt("alarm_volume", 5);
        volumeSeekBar.setProgress(volume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The volume is saved only when the finger lifts, so one write and one event cover a
            // whole drag rather than one per intermediate step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("alarm_volume", seekBar.getProgress());
                edit.apply();
                FirebaseTracker.getInstance(getApplication()).logEvent("默认设置页面", "音量调节", seekBar.getProgress() + "");
            }
        });

        // A null value means the repeat days were never saved and reads as "once". The
        // "alarm_week_null" marker, written when every day is cleared, is handled inside
        // showRepeatSummary().
        String alarmWeek = prefs.getString("default_setting_alarm_week", null);
        if (alarmWeek == null) {
            repeatText.setText(getString(R.string.repeat_once));
        } else {
            showRepeatSummary(alarmWeek);
        }
    }

    /**
     * Looks up the summary views and registers this activity as the click listener for the back
     * button and the three setting rows that onClick() dispatches on.
     */
    private void initViews() {
        findViewById(R.id.action_back).setOnClickListener(this);
        findViewById(R.id.bg_ripple_alarm_setting_item).setOnClickListener(this);
        alarmMethodText = (TextView) findViewById(R.id.tv_alarm_method);
        findViewById(R.id.ripple_view_ring).setOnClickListener(this);
        ringText = (TextView) findViewById(R.id.tv_ring);
        LinearLayout volumeView = (LinearLayout) findViewById(R.id.view_volume);
        volumeSeekBar = (SeekBar) findViewById(R.id.sb_volumn);
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Ties the bar's range to the device's music stream, so on a device whose maximum is 15
        // the bar runs from 0 to 15 and stores raw stream volume steps.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setMax(maxVolume);
        findViewById(R.id.ripple_view_repeat).setOnClickListener(this);
        repeatText = (TextView) findViewById(R.id.tv_repeat);
    }

    /**
     * Handles both page rows and the repeat dialog's buttons. The dialog cases (cancel, sure,
     * weekday, weekend) only arrive after showSettingDialog(this, 1) has filled the matching
     * fields.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.bg_ripple_alarm_setting_item:
                showSettingDialog(this, 0);
                break;
            case R.id.ripple_view_ring:
                FirebaseTracker.getInstance(getApplication()).logEvent("默认设置页面", "选择铃声", "点击");
                // The tap is logged before the fast-click check, so repeated taps are all counted
                // even though only the first opens the picker.
                if (AlarmUtils.isFastClick()) {
                    break;
                }
                Intent intent = new Intent(this, RingSelectActivity.class);
                intent.putExtra("ring_name", ringName);
                intent.putExtra("ring_url", ringUrl);
                intent.putExtra("ring_pager_position", ringPagerPosition);
                intent.putExtra("ring_request_type", 0);
                // Request code 1 is the only one onActivityResult() handles.
                startActivityForResult(intent, 1);
                break;
            case R.id.ripple_view_repeat:
                FirebaseTracker.getInstance(getApplication()).logEvent("默认设置页面", "重复日期", "点击");
                showSettingDialog(this, 1);
                break;
            // Closing without saving leaves the day flags as the user edited them. That is
            // harmless, because the next opening of the dialog resets them from the stored string
            // before showing it.
            case R.id.cancel_btn:
                settingDialog.cancel();
                break;
            // Saving must come first: saveRepeatDays() reads the flags and writes the summary
            // text, and only then is the dialog closed.
            case R.id.sure_btn:
                saveRepeatDays();
                settingDialog.cancel();
                break;
            // Toggles all five weekdays. The logged value is the state before the tap, so "true"
            // means the days were all checked and are now being cleared.
            case R.id.tv_weekday:
                if (allWeekdays) {
                    FirebaseTracker.getInstance(getApplication()).logEvent("默认设置页面", "Weekday快速选择", "true");
                    setWeekdaysChecked(false);
                } else {
                    FirebaseTracker.getInstance(getApplication()).logEvent("默认设置页面", "Weekday快速选择", "false");
                    setWeekdaysChecked(true);
                }
                break;
            case R.id.tv_weekend:
                if (allWeekend) {
                    FirebaseTracker.getInstance(getApplication()).logEvent("默认设置页面", "Weekend快速选择", "true");
                    setWeekendChecked(false);
                } else {
                    FirebaseTracker.getInstance(getApplication()).logEvent("默认设置页面", "Weekend快速选择", "false");
                    setWeekendChecked(true);
                }
                break;
        }
    }

    /**
     * Only a successful return with request code 1, from the ringtone picker, changes anything; a
     * cancelled picker leaves the stored ringtone as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String name = data.getStringExtra("ring_name");
                    String url = data.getStringExtra("ring_url");
                    int pagerPosition = data.getIntExtra("ring_pager_position", 0);
                    // The event is logged only when the returned URL is the built-in default
                    // marker, the same value loadSettings() falls back to.
                    if ("default_ring_url".equals(url)) {
                        FirebaseTracker.getInstance(this).logEvent("编辑页面", "默认铃声");
                    }
                    // The preference write and the in-memory fields are both updated, so reopening
                    // the picker without restarting the page passes the new choice back to it.
                    prefs.edit().putString("ring_name", name).apply();
                    prefs.edit().putString("ring_url", url).apply();
                    prefs.edit().putInt("ring_pager_position", pagerPosition).apply();
                    ringName = name;
                    ringUrl = url;
                    ringPagerPosition = pagerPosition;
                    ringText.setText(name);
                    break;
            }
        }
    }

    /**
     * Sets the view checks and the flags directly. Each box whose state actually changes also
     * fires onCheckedChanged(), which sets the same flag again, restyles the button and logs one
     * day-selection event.
     */
    private void setWeekdaysChecked(boolean checked) {
        if (checked) {
            mondayBox.setChecked(true);
            tuesdayBox.setChecked(true);
            wednesdayBox.setChecked(true);
            thursdayBox.setChecked(true);
            fridayBox.setChecked(true);
            mondayChecked = true;
            tuesdayChecked = true;
            wednesdayChecked = true;
            thursdayChecked = true;
            fridayChecked = true;
            allWeekdays = true;
            styleDayButton(true, weekdayButton);
        } else {
            mondayBox.setChecked(false);
            tuesdayBox.setChecked(false);
            wednesdayBox.setChecked(false);
            thursdayBox.setChecked(false);
            fridayBox.setChecked(false);
            mondayChecked = false;
            tuesdayChecked = false;
            wednesdayChecked = false;
            thursdayChecked = false;
            fridayChecked = false;
            allWeekdays = false;
            styleDayButton(false, weekdayButton);
        }
    }

    /**
     * Weekend counterpart of setWeekdaysChecked(), covering Saturday and Sunday only, with the
     * same listener side effects for each box that changes.
     */
    private void setWeekendChecked(boolean checked) {
        if (checked) {
            saturdayBox.setChecked(true);
            sundayBox.setChecked(true);
            saturdayChecked = true;
            sundayChecked = true;
            allWeekend = true;
            styleDayButton(true, weekendButton);
        } else {
            saturdayBox.setChecked(false);
            sundayBox.setChecked(false);
            saturdayChecked = false;
            sundayChecked = false;
            allWeekend = false;
            styleDayButton(false, weekendButton);
        }
    }

    /**
     * Swaps the quick-select button between a filled circle with white text (all its days checked)
     * and an outlined circle in the timer colour.
     */
    private void styleDayButton(boolean checked, TextView button) {
        if (checked) {
            button.setBackground(getResources().getDrawable(R.drawable.shape_circle_default_setting_but_select));
            button.setTextColor(getResources().getColor(R.color.white));
        } else {
            button.setBackground(getResources().getDrawable(R.drawable.shape_circle_default_setting_but_unselect));
            button.setTextColor(getResources().getColor(R.color.timer_circle_color));
        }
    }

    /**
     * dialogType 0 shows the dismiss-method list and 1 shows the repeat-day picker. A new dialog
     * is created on every call, and settingDialog always points at the latest one, which is the
     * one the cancel and sure buttons close.
     */
    private void showSettingDialog(Context context, int dialogType) {
        settingDialog = new AppCompatDialog(context, R.style.dialog);
        switch (dialogType) {
            case 0:
                View settingView = View.inflate(context, R.layout.setting_dialog_layout, null);
                ListView settingListView = (ListView) settingView.findViewById(R.id.lv_setting_dialog);
                // The list is rebuilt from scratch on every opening, so selection flags left over
                // from an earlier dialog cannot carry over.
                settingItems.clear();
                settingAdapter = null;
                settingItems.add(new SettingBean(0, getString(R.string.alarm_off_method), false));
                settingItems.add(new SettingBean(1, getString(R.string.my_default), false));
                settingItems.add(new SettingBean(2, getString(R.string.shake), false));
                settingItems.add(new SettingBean(3, getString(R.string.math_problem), false));
                settingItems.add(new SettingBean(4, getString(R.string.verificaion_code), false));
                // Any stored value other than the first three, including an unknown one, marks the
                // verification-code row (index 4) as selected.
                String setMethod = prefs.getString("alarm_method", "alarm_default");
                if (setMethod.equals("alarm_default")) {
                    settingItems.get(1).setSelect(true);
                } else if (setMethod.equals("alarm_shake")) {
                    settingItems.get(2).setSelect(true);
                } else if (setMethod.equals("alarm_math")) {
                    settingItems.get(3).setSelect(true);
                } else {
                    settingItems.get(4).setSelect(true);
                }
                settingAdapter = new SettingAdapter(this, settingItems);
                settingListView.setAdapter(settingAdapter);
                // Picking a row saves the method straight away and closes the dialog; the confirm
                // button used by the repeat dialog plays no part here.
                settingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // the first row is a header, not a selectable method
                        if (position == 0) {
                            return;
                        }
                        // Walks every row so exactly one ends up selected, for example tapping
                        // position 2 selects "shake" and clears rows 1, 3 and 4. Index 0 is the
                        // header and cannot reach this loop.
                        for (int i = 0; i < settingItems.size(); i++) {
                            if (i == position) {
                                settingItems.get(i).setSelect(true);
                                String method = "";
                                if (i == 1) {
                                    alarmMethodText.setText(settingItems.get(position).getTitle());
                                    method = "alarm_default";
                                } else if (i == 2) {
                                    alarmMethodText.setText(settingItems.get(position).getTitle());
                                    method = "alarm_shake";
                                } else if (i == 3) {
                                    alarmMethodText.setText(settingItems.get(position).getTitle());
                                    method = "alarm_math";
                                } else {
                                    alarmMethodText.setText(settingItems.get(position).getTitle());
                                    method = "alarm_code";
                                }
                                // Written under the same key loadSettings() reads, using the four
                                // values it recognises.
                                prefs.edit().putString("alarm_method", method).apply();

                                FirebaseTracker.getInstance(getApplication()).logEvent("默认设置页面", "响铃方式", method);
                            } else {
                                settingItems.get(i).setSelect(false);
                            }
                        }
                        // Must run before dismiss so the adapter's rows match the updated
                        // selection flags.
                        settingAdapter.notifyDataSetChanged();
                        settingDialog.dismiss();
                    }
                });
                settingDialog.setContentView(settingView);
                // Sets the dialog to 70 percent of the screen width, for example 756 pixels on a
                // 1080-pixel-wide screen.
                int screenWidth = AlarmUtils.getScreenWidth();
                AlarmUtils.getScreenHeight();
                Window settingDialogWindow = settingDialog.getWindow();
                if (settingDialogWindow != null) {
                    WindowManager.LayoutParams layoutParams = settingDialogWindow.getAttributes();
                    layoutParams.width = screenWidth * 7 / 10;
                    layoutParams.gravity = Gravity.CENTER;
                }
                break;
            case 1:
                // Each opening inflates fresh views, so every box and button field below is
                // reassigned to the new dialog, and later callbacks act on the newest set.
                View noticeView = View.inflate(context, R.layout.default_setting_repeat, null);

                mondayBox = (CheckBox) noticeView.findViewById(R.id.cb_monday);
                mondayBox.setOnCheckedChangeListener(this);
                tuesdayBox = (CheckBox) noticeView.findViewById(R.id.cb_tuesday);
                tuesdayBox.setOnCheckedChangeListener(this);
                wednesdayBox = (CheckBox) noticeView.findViewById(R.id.cb_wednesday);
                wednesdayBox.setOnCheckedChangeListener(this);
                thursdayBox = (CheckBox) noticeView.findViewById(R.id.cb_thursday);
                thursdayBox.setOnCheckedChangeListener(this);
                fridayBox = (CheckBox) noticeView.findViewById(R.id.cb_friday);
                fridayBox.setOnCheckedChangeListener(this);
                saturdayBox = (CheckBox) noticeView.findViewById(R.id.cb_saturday);
                saturdayBox.setOnCheckedChangeListener(this);
                sundayBox = (CheckBox) noticeView.findViewById(R.id.cb_sunday);
                sundayBox.setOnCheckedChangeListener(this);
                weekdayButton = (TextView) noticeView.findViewById(R.id.tv_weekday);
                weekdayButton.setOnClickListener(this);
                weekendButton = (TextView) noticeView.findViewById(R.id.tv_weekend);
                weekendButton.setOnClickListener(this);
                Button sureBtn = (Button) noticeView.findViewById(R.id.sure_btn);
                sureBtn.setOnClickListener(this);
                Button cancelBtn = (Button) noticeView.findViewById(R.id.cancel_btn);
                cancelBtn.setOnClickListener(this);
                // Sets the repeat dialog to 80 percent of the screen width, for example 864 pixels
                // on a 1080-pixel-wide screen.
                settingDialog.setContentView(noticeView);
                screenWidth = AlarmUtils.getScreenWidth();
                AlarmUtils.getScreenHeight();
                settingDialogWindow = settingDialog.getWindow();
                if (settingDialogWindow != null) {
                    WindowManager.LayoutParams layoutParams = settingDialogWindow.getAttributes();
                    layoutParams.width = screenWidth * 8 / 10;
                    layoutParams.gravity = Gravity.CENTER;
                }
                // The flags are cleared before the stored days are applied, because
                // applyRepeatDays() can only set flags and never clears them.
                mondayChecked = tuesdayChecked = wednesdayChecked = thursdayChecked = fridayChecked = false;
                saturdayChecked = sundayChecked = false;
                // Styles the freshly inflated quick-select buttons and resets allWeekdays and
                // allWeekend, which could still be true from a previous dialog.
                updateWeekdayButton();
                updateWeekendButton();
                String reminderRepeatString = prefs.getString("default_setting_alarm_week", null);
                // Three cases: "alarm_week_null" (all days cleared on purpose) leaves every box
                // unchecked, null (never saved) preselects Monday to Friday, and any other string
                // checks the digits it contains.
                if (!"alarm_week_null".equals(reminderRepeatString)) {
                    if (reminderRepeatString != null) {
                        applyRepeatDays(reminderRepeatString);
                    } else {
                        applyRepeatDays("1,2,3,4,5");
                    }
                }
                break;
        }
        settingDialog.show();
    }

    /**
     * Keeps each day flag in step with its box and refreshes the matching quick-select button. The
     * switch is keyed on view IDs, so it fires for user taps and for programmatic setChecked()
     * calls alike.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_monday:
                mondayChecked = isChecked;
                updateWeekdayButton();
                FirebaseTracker.getInstance(getApplication()).logEvent("默认设置页面", "星期选择", "Mon");
                break;
            case R.id.cb_tuesday:
                tuesdayChecked = isChecked;
                updateWeekdayButton();
                FirebaseTracker.getInstance(getApplication()).logEvent("默认设置页面", "星期选择", "Tues");
                break;
            case R.id.cb_wednesday:
                wednesdayChecked = isChecked;
                updateWeekdayButton();
                FirebaseTracker.getInstance(getApplication()).logEvent("默认设置页面", "星期选择", "Wed");
                break;
            case R.id.cb_thursday:
                thursdayChecked = isChecked;
                updateWeekdayButton();
                FirebaseTracker.getInstance(getApplication()).logEvent("默认设置页面", "星期选择", "Thur");
                break;
            case R.id.cb_friday:
                fridayChecked = isChecked;
                FirebaseTracker.getInstance(getApplication()).logEvent("默认设置页面", "星期选择", "Fri");
                updateWeekdayButton();
                break;
            case R.id.cb_saturday:
                saturdayChecked = isChecked;
                updateWeekendButton();
                FirebaseTracker.getInstance(getApplication()).logEvent("默认设置页面", "星期选择", "Sat");
                break;
            case R.id.cb_sunday:
                sundayChecked = isChecked;
                updateWeekendButton();
                FirebaseTracker.getInstance(getApplication()).logEvent("默认设置页面", "星期选择", "Sun");
                break;
        }
    }

    /**
     * Recomputes the weekday quick-select state from the flags alone, so a single unchecked
     * weekday both turns the button to its outlined style and makes the next tap select all five.
     */
    private void updateWeekdayButton() {
        if (mondayChecked && tuesdayChecked && wednesdayChecked && thursdayChecked && fridayChecked) {
            allWeekdays = true;
            styleDayButton(true, weekdayButton);
        } else {
            allWeekdays = false;
            styleDayButton(false, weekdayButton);
        }
    }

    /**
     * Weekend counterpart: the button is active only when both the Saturday and Sunday flags are
     * set.
     */
    private void updateWeekendButton() {
        if (saturdayChecked && sundayChecked) {
            allWeekend = true;
            styleDayButton(true, weekendButton);
        } else {
            allWeekend = false;
            styleDayButton(false, weekendButton);
        }
    }

    /**
     * Persists the flags rather than the checkbox views. Clearing every day stores a marker
     * instead of an empty string, so the page can tell "none chosen" apart from "never saved".
     */
    private void saveRepeatDays() {
        if (!mondayChecked
                & !tuesdayChecked
                & !wednesdayChecked
                & !thursdayChecked
                & !fridayChecked
                & !saturdayChecked
                & !sundayChecked) {
            // The "once" text is also stored under "default_setting_alarm_repeat", next to the
            // "alarm_week_null" marker that loadSettings() and showSettingDialog() read.
            prefs.edit().putString("default_setting_alarm_repeat", getString(R.string.repeat_once)).apply();
            prefs.edit().putString("default_setting_alarm_week", "alarm_week_null").apply();
            repeatText.setText(getString(R.string.repeat_once));
        } else {
            // Days are written as digits followed by commas, with Monday=1 through Sunday=7, in
            // ascending order, so Monday, Wednesday and Sunday give "1,3,7,". The order matters:
            // a new alarm copies this string, and AlarmUtils.getDaysUntilNextRing needs it sorted.
            repeatBuilder.setLength(0);
            if (mondayChecked) {
                repeatBuilder.append("1,");
            }
            if (tuesdayChecked) {
                repeatBuilder.append("2,");
            }
            if (wednesdayChecked) {
                repeatBuilder.append("3,");
            }
            if (thursdayChecked) {
                repeatBuilder.append("4,");
            }
            if (fridayChecked) {
                repeatBuilder.append("5,");
            }
            if (saturdayChecked) {
                repeatBuilder.append("6,");
            }
            if (sundayChecked) {
                repeatBuilder.append("7,");
            }
            String week = repeatBuilder.toString();
            prefs.edit().putString("default_setting_alarm_week", week).apply();
            // The digit string is copied by toString() first, because showRepeatSummary() refills
            // repeatBuilder with day labels.
            showRepeatSummary(week);
            FirebaseTracker.getInstance(getApplication()).logEvent("默认设置页面", "重复天数", week);
        }
    }

    /**
     * Turns a stored day string into the comma-separated day labels shown on the page. Each digit
     * is found with contains(), so the label order is always Monday to Sunday whatever order the
     * digits are in.
     */
    private void showRepeatSummary(String repeatString) {
        repeatBuilder.setLength(0);
        // The marker for "no days" shows the same "once" text as a null value in loadSettings().
        if (repeatString.equals("alarm_week_null")) {
            repeatText.setText(getString(R.string.repeat_once));
        } else if (repeatString != null) {
            // Matching single digits works because the stored strings contain only the digits 1 to
            // 7 and commas; for example "1,3,7," yields the Monday, Wednesday and Sunday labels.
            if (repeatString.contains("1")) {
                repeatBuilder.append(getString(R.string.one_h));
                repeatBuilder.append(",");
            }
            if (repeatString.contains("2")) {
                repeatBuilder.append(getString(R.string.two_h));
                repeatBuilder.append(",");
            }
            if (repeatString.contains("3")) {
                repeatBuilder.append(getString(R.string.three_h));
                repeatBuilder.append(",");
            }
            if (repeatString.contains("4")) {
                repeatBuilder.append(getString(R.string.four_h));
                repeatBuilder.append(",");
            }
            if (repeatString.contains("5")) {
                repeatBuilder.append(getString(R.string.five_h));
                repeatBuilder.append(",");
            }
            if (repeatString.contains("6")) {
                repeatBuilder.append(getString(R.string.six_h));
                repeatBuilder.append(",");
            }
            if (repeatString.contains("7")) {
                repeatBuilder.append(getString(R.string.day));
                repeatBuilder.append(",");
            }
            // Drops the comma after the last label, so three labels are joined by two commas.
            repeatBuilder.setLength(repeatBuilder.length() - 1);
            repeatText.setText(repeatBuilder.toString());
        } else {
            repeatText.setText(getString(R.string.repeat_once));
        }
    }

    /**
     * This only adds checks; the dialog clears the flags before calling it. Each checked box also
     * triggers onCheckedChanged(), which sets the same flag and logs a selection event.
     */
    private void applyRepeatDays(String repeatString) {
        // With a non-null string, each matching day is checked on both its flag and its box. The
        // setChecked() call also fires onCheckedChanged(), so a day is logged as selected when the
        // dialog opens.
        if (repeatString != null) {
            if (repeatString.contains("1")) {
                mondayChecked = true;
                mondayBox.setChecked(true);
                updateWeekdayButton();
            }
            if (repeatString.contains("2")) {
                tuesdayChecked = true;
                tuesdayBox.setChecked(true);
                updateWeekdayButton();

            }
            if (repeatString.contains("3")) {
                wednesdayChecked = true;
                wednesdayBox.setChecked(true);
                updateWeekdayButton();
            }
            if (repeatString.contains("4")) {
                thursdayChecked = true;
                thursdayBox.setChecked(true);
                updateWeekdayButton();
            }
            if (repeatString.contains("5")) {
                fridayChecked = true;
                fridayBox.setChecked(true);
                updateWeekdayButton();
            }
            if (repeatString.contains("6")) {
                saturdayChecked = true;
                saturdayBox.setChecked(true);
                updateWeekendButton();
            }
            if (repeatString.contains("7")) {
                sundayChecked = true;
                sundayBox.setChecked(true);
                updateWeekendButton();
            }
        } else {
            // Without a string no day is set, so only the quick-select buttons are restyled from
            // whatever the flags hold.
            updateWeekdayButton();
            updateWeekendButton();
        }
    }
}
