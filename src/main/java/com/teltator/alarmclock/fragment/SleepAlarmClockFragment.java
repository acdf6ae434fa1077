/*
 * Runs a bedtime alarm screen. On first use, a two-step guide asks for a wake-up time and a sleep
 * length. After that, a circular dial (SleepAlarmSettingView) shows bed and wake times that the
 * user can drag. Times are milliseconds since midnight, and dial angles are half a degree per
 * minute, so 12 hours span 360 degrees. Finishing the guide, ending a drag, flipping the switch
 * and returning from the settings screen each write the shared preferences file, the
 * SleepAlarmClockBean through PrefsStore, or both, and then schedule or cancel the alarm through
 * AlarmUtils. onCreate must load the bean before onCreateView reads it.
 */
package com.teltator.alarmclock.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.activities.SleepAlarmClockSettingActivity;
import com.teltator.alarmclock.bean.SleepAlarmClockBean;
import com.teltator.alarmclock.view.SleepAlarmSettingView;

import app.alarm.AlarmStatus;
import app.alarm.AlarmUtils;
import app.alarm.FirebaseTracker;
import app.alarm.InstanceHolder;
import app.alarm.LogUtil;
import app.alarm.PrefsStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps the working dial state in fields: the guide pickers and the dial callbacks update
 * lastBedTime, wakeTime and the degrees, and later steps read the same fields to persist and
 * schedule them.
 */
public class SleepAlarmClockFragment extends BaseFragment implements View.OnClickListener {
    private Switch sleepAlarmSwitch;
    private View bedView;
    private View statisticView;
    private TextView goBedTimeText;
    private TextView upWakeTimeText;
    private TextView repeatText;
    private ScrollView sleepAlarmScroll;
    private FrameLayout upBedContainer;
    private FrameLayout timerPickerContainer;  //计时器
    private FrameLayout numberPickerContainer; //喜好小时
    private TextView titleText;
    private TextView longTimeText;
    private SimpleDateFormat timeFormat;
    private TextView goToBedText; //上床提醒文案
    private SleepAlarmClockBean sleepAlarmBean;
    /**
     * Dial angle for the bed time: minutes since midnight times 0.5, less 360 once when above 360;
     * 23:00 gives 1380 × 0.5 = 690, minus 360 = 330, which is the stored default.
     */
    private float bedDegree;
    /**
     * Same rule for the wake time; 07:00 gives 420 × 0.5 = 210, which is the stored default.
     */
    private float wakeDegree; //起床
    /**
     * Passed to the dial with each time; updateDegreesByHour sets it to 1 for a sleep length of 12
     * hours or more and to 0 otherwise.
     */
    private int degreeCount;
    /**
     * Milliseconds since midnight; defaults to 82800000 (23:00) when nothing is stored.
     */
    private int lastBedTime;//上床时间
    private int wakeTime;//起床时间
    private SharedPreferences preferences;
    /**
     * 0 shows the wake-time picker and 1 the hours picker; the Next button moves from 0 to 1 and
     * finishes the guide on 1.
     */
    private int pageStep = 0;//显示第几步引导
    private int whiteColor;
    private int transparentColor;
    private SleepAlarmSettingView sleepAlarmSettingView;
    /**
     * Both start from their stored values, falling back to the current bed and wake times, and
     * both are reset to the guide's result when the guide finishes.
     */
    private int daoBedTime; //以周一起床,上床时间为标准
    private int daoWakeTime;
    /**
     * Read from preferences in onCreate; true skips the guide and shows the dial at once.
     */
    private boolean settingFinished = false;
    private SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InstanceHolder.getInstance().register(this);
        // All sleep-alarm settings live in this private preferences file; onCreateView and every
        // listener read and write it, so it must be bound here first.
        preferences = getActivity().getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
        timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        settingFinished = preferences.getBoolean("sleep_alarm_setting_finish", false);
        // Until the guide is done, the wake time starts at 07:00 (25200000 ms), matching the time
        // picker's starting value.
        if (!settingFinished) {
            wakeTime = 25200000;
        }
        sleepAlarmBean = PrefsStore.load(getActivity(), SleepAlarmClockBean.class);
        if (sleepAlarmBean == null) {//默认初始化
            sleepAlarmBean = new SleepAlarmClockBean();
            // Defaults are bed 23:00 (82800000) and wake 08:00 (28800000), in milliseconds since
            // midnight.
            sleepAlarmBean.setBedTime(82800000L);
            sleepAlarmBean.setWakeTime(28800000L);
            sleepAlarmBean.setRemindRing(getString(R.string.campfire));
            sleepAlarmBean.setRingUrl(AlarmUtils.getResourceUri(getActivity(), R.raw.bon_fire));
            //默认提示音
            sleepAlarmBean.setRemindRing(getString(R.string.light_music));
            sleepAlarmBean.setRingUrl(AlarmUtils.getResourceUri(getContext(), R.raw.light_music));
            // Later setters overwrite earlier ones, so the saved default keeps light_music as the
            // ring and a ring pager of 0.
            sleepAlarmBean.setRingPager(2);
            sleepAlarmBean.setVolume(6);
            sleepAlarmBean.setRingPager(0);
            //设置不提醒
            sleepAlarmBean.setBedTimeReminder(0);
            sleepAlarmBean.setWeek("1,2,3,4,5,6,7");         //每周都响
            // Saved at once, so later loads find a bean and skip this block.
            PrefsStore.save(getActivity(), sleepAlarmBean);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_sleep_alarm_clock, container, false);
        // The switch defaults to on when no value is stored.
        boolean isSleepAlarmOpen = preferences.getBoolean("sleep_alarm_is_open", true);
        sleepAlarmScroll = (ScrollView) view.findViewById(R.id.sv_sleep_alarm);
        goBedTimeText = (TextView) view.findViewById(R.id.tv_go_bed_time);
        upWakeTimeText = (TextView) view.findViewById(R.id.tv_up_wake_time);
        goToBedText = (TextView) view.findViewById(R.id.tv_go_to_bed);
        repeatText = (TextView) view.findViewById(R.id.tv_sleep_alarm_repeat);
        if (TextUtils.isEmpty(sleepAlarmBean.getRepeat())) {
            repeatText.setText(R.string.every_day);
        } else {
            repeatText.setText(sleepAlarmBean.getRepeat());
        }

        bedView = view.findViewById(R.id.view_sleep_alarm);
        statisticView = view.findViewById(R.id.view_sleep_alarm_statistic);
        whiteColor = getActivity().getResources().getColor(android.R.color.white);
        transparentColor = getActivity().getResources().getColor(R.color.white_trans30);
        sleepAlarmSwitch = (Switch) view.findViewById(R.id.switch_sleep_alarm);
        sleepAlarmSwitch.setChecked(isSleepAlarmOpen);
        if (isSleepAlarmOpen) {//闹钟还在开启状态
            bedView.setVisibility(View.GONE);
            statisticView.setVisibility(View.GONE);
            repeatText.setTextColor(whiteColor);
            goToBedText.setTextColor(whiteColor);
        } else {
            // When the alarm is off, both overlay views are shown and wired to onClick, and the
            // two texts switch to white_trans30.
            bedView.setVisibility(View.VISIBLE);
            bedView.setFocusable(true);
            bedView.setOnClickListener(this);
            statisticView.setVisibility(View.VISIBLE);
            statisticView.setOnClickListener(this);
            statisticView.setFocusable(true);
            repeatText.setTextColor(transparentColor);
            goToBedText.setTextColor(transparentColor);
        }

        // Repeats the same two visual states as above, and also persists the flag and schedules or
        // cancels the alarm, so the saved flag, the alarm and the screen stay in step.
        sleepAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    FirebaseTracker.getInstance(getActivity()).logEvent("就寝页面", "就寝功能", "开启");
                    preferences.edit().putBoolean("sleep_alarm_is_open", true).apply();
                    // Schedules from the bean as it stands, which holds the last saved bed and
                    // wake times.
                    AlarmUtils.scheduleSleepAlarm(getActivity(), sleepAlarmBean);
                    bedView.setVisibility(View.GONE);
                    statisticView.setVisibility(View.GONE);
                    repeatText.setTextColor(whiteColor);
                    goToBedText.setTextColor(whiteColor);
                } else {
                    FirebaseTracker.getInstance(getActivity()).logEvent("就寝页面", "就寝功能", "关闭");
                    preferences.edit().putBoolean("sleep_alarm_is_open", false).apply();
                    AlarmUtils.cancelSleepAlarms(getActivity());
                    bedView.setVisibility(View.VISIBLE);
                    bedView.setFocusable(true);
                    bedView.setOnClickListener(SleepAlarmClockFragment.this);
                    statisticView.setVisibility(View.VISIBLE);
                    statisticView.setFocusable(true);
                    statisticView.setOnClickListener(SleepAlarmClockFragment.this);
                    repeatText.setTextColor(transparentColor);
                    goToBedText.setTextColor(transparentColor);
                }
            }
        });
        ImageView settingImage = (ImageView) view.findViewById(R.id.iv_sleep_alarm_setting); //设置图标
        settingImage.setOnClickListener(this);
        // Dial state from the last drag or guide finish; the defaults are bed 23:00 at 330° and
        // wake 07:00 at 210°, both consistent with the degree rule.
        bedDegree = preferences.getFloat("bed_degree", 330);
        wakeDegree = preferences.getFloat("wake_degree", 210);
        degreeCount = preferences.getInt("degree_count", 0);
        lastBedTime = preferences.getInt("setting_bed_time", 82800000);
        // This read replaces the value set in onCreate; both default to 07:00.
        wakeTime = preferences.getInt("setting_wake_time", 25200000);
        upWakeTimeText.setText(AlarmUtils.formatMillisToHourMinute(wakeTime));
        goBedTimeText.setText(AlarmUtils.formatMillisToHourMinute(lastBedTime));
        // The dao values fall back to the current bed and wake times when they are not yet stored.
        daoBedTime = preferences.getInt("dao_bed_time", lastBedTime);
        daoWakeTime = preferences.getInt("dao_wake_time", wakeTime);
        LogUtil.debug("Time", "lastBedTime = " + lastBedTime + AlarmUtils.formatMillisToHourMinute(lastBedTime) + "lastWakeTime = " + wakeTime + AlarmUtils.formatMillisToHourMinute(wakeTime));
        sleepAlarmSettingView = (SleepAlarmSettingView) view.findViewById(R.id.sleep_alarm_view);
        // Fires while the dial moves; it only updates the two labels and saves nothing.
        sleepAlarmSettingView.setOnUpAndDownListener(new SleepAlarmSettingView.OnUpAndDownListener() {
            @Override
            public void onTimeChanged(int wakeTime, int bedTime) {
                FirebaseTracker.getInstance(getActivity()).logEvent("就寝页面", "设置睡眠和起床时间", "起床" + AlarmUtils.formatMillisToHourMinute(wakeTime) + "就寝" + AlarmUtils.formatMillisToHourMinute(bedTime));
                // Times of 24 hours or more are shown as 00:00; for example, 86400000 becomes 0.
                if (wakeTime >= 86400000) {
                    wakeTime = 0;
                }
                if (bedTime >= 86400000) {
                    bedTime = 0;
                }
                upWakeTimeText.setText(AlarmUtils.formatMillisToHourMinute(wakeTime));
                goBedTimeText.setText(AlarmUtils.formatMillisToHourMinute(bedTime));
            }
        });
        // Fires when a drag ends: persists the dial state, updates the dao times, then reschedules
        // the alarm and saves the bean.
        sleepAlarmSettingView.setOnDragFinishListener(new SleepAlarmSettingView.OnDragFinishListener() {
            @Override
            public void onDragFinished(float lastBedDegree, int lastBedTime, float lastWakeDegree, int lastWakeTime, int lastDegreeCount) {
                FirebaseTracker.getInstance(getActivity()).logEvent("就寝页面", "完成拖拽");
                // These keys match those read in onCreateView, so the dial reopens at the position
                // where the drag ended.
                preferences.edit().putFloat("bed_degree", lastBedDegree).apply();
                preferences.edit().putFloat("wake_degree", lastWakeDegree).apply();
                preferences.edit().putInt("degree_count", lastDegreeCount).apply();
                preferences.edit().putInt("setting_bed_time", lastBedTime).apply();
                preferences.edit().putInt("setting_wake_time", lastWakeTime).apply();
                Calendar calendar = Calendar.getInstance();
                // The "dao" times take Monday as their base: on Monday both are replaced outright.
                // On other days only an earlier bed time or a later wake time overwrites them.
                int dayWeek = calendar.get(Calendar.DAY_OF_WEEK);
                // The fields follow what is written, so the next drag compares with it.
                if (dayWeek == Calendar.MONDAY) {
                    preferences.edit().putInt("dao_wake_time", lastWakeTime).apply();
                    daoWakeTime = lastWakeTime;
                    preferences.edit().putInt("dao_bed_time", lastBedTime).apply();
                    daoBedTime = lastBedTime;
                } else if (dayWeek != Calendar.MONDAY) {
                    // Example: with a dao bed time of 23:00, a drag to 22:30 replaces it, while a
                    // drag to 23:30 leaves 23:00. The comparison uses plain milliseconds, so a bed
                    // time after midnight such as 00:30 counts as earlier than 23:00.
                    if (daoBedTime > lastBedTime) {
                        preferences.edit().putInt("dao_bed_time", lastBedTime).apply();
                        daoBedTime = lastBedTime;
                    }
                    // Wake times work the other way: only a later one, such as 08:00 over 07:00,
                    // is written.
                    if (daoWakeTime < lastWakeTime) {
                        preferences.edit().putInt("dao_wake_time", lastWakeTime).apply();
                        daoWakeTime = lastWakeTime;
                    }
                    // These print the dao values as just updated.
                    Log.e("数据库查询时间", "bed == " + AlarmUtils.formatMillisToHourMinute(daoBedTime) + "" + "  wakeCalender ==" + AlarmUtils.formatMillisToHourMinute(lastBedTime));
                    Log.e("数据库查询时间", "wake == " + AlarmUtils.formatMillisToHourMinute(daoWakeTime) + "" + "  wakeCalender ==" + AlarmUtils.formatMillisToHourMinute(lastWakeTime));
                }
                // The bean takes the new times before it is scheduled and saved, so the alarm and
                // the stored bean agree.
                sleepAlarmBean.setBedTime(lastBedTime);
                sleepAlarmBean.setWakeTime(lastWakeTime);
                AlarmStatus.currentIndex = -1;
                AlarmUtils.scheduleSleepAlarm(getActivity(), sleepAlarmBean); //刷新闹钟
                PrefsStore.save(getActivity(), sleepAlarmBean);
            }
        });
        // Flag 1 marks a time after noon (above 43200000 ms) and 0 the other half; 23:00 passes 1,
        // while 07:00 and exactly 12:00 pass 0.
        if (lastBedTime > 43200000) {
            sleepAlarmSettingView.setBedTime(lastBedTime, bedDegree, 1, degreeCount);
        } else {
            sleepAlarmSettingView.setBedTime(lastBedTime, bedDegree, 0, degreeCount);
        }
        if (wakeTime > 43200000) {
            sleepAlarmSettingView.setWakeTime(wakeTime, wakeDegree, 1, degreeCount);
        } else {
            sleepAlarmSettingView.setWakeTime(wakeTime, wakeDegree, 0, degreeCount);
        }
        // Runs after the dial is set up, so the choice between the guide and the dial is made
        // last.
        setupPageVisibility(view);
        return view;
    }

    private void setupPageVisibility(View view) {
        // Must run first, because it binds upBedContainer, titleText and timerPickerContainer,
        // which are used just below.
        initPickers(view);
        //如果设置状态完成
        if (settingFinished) {
            upBedContainer.setVisibility(View.GONE);
            sleepAlarmScroll.setVisibility(View.VISIBLE);
        } else {
            // Guide mode hides the dial and opens on step 0, the wake-time picker.
            sleepAlarmScroll.setVisibility(View.GONE);
            upBedContainer.setVisibility(View.VISIBLE);
            titleText.setText(getString(R.string.when_do_you_get_up));
            timerPickerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds and configures both guide steps: a TimePicker for the wake time whose minutes step by
     * five, and a NumberPicker offering 0 to 24 hours of sleep; both feed updateDegreesByHour.
     */
    private void initPickers(View view) {
        upBedContainer = (FrameLayout) view.findViewById(R.id.fl_sleep_alarm_up_bed_container);
        titleText = (TextView) view.findViewById(R.id.tv_sleep_alarm_title);
        timerPickerContainer = (FrameLayout) view.findViewById(R.id.sleep_timer_picker);

        TextView nextTv = (TextView) view.findViewById(R.id.tv_next);
        nextTv.setOnClickListener(this);

        TimePicker timePicker = (TimePicker) view.findViewById(R.id.sleep_alarm_bed_time_picker);
        AlarmUtils.setTimePickerColor(timePicker, getResources().getColor(R.color.white));
        AlarmUtils.clearTimePickerDivider(getContext(), timePicker);
        // Runs before the listener is attached, so the minute values the listener receives are
        // indices into minuteValues, not minutes.
        setupMinutePicker(timePicker);

        if (DateFormat.is24HourFormat(getActivity())) {
            timePicker.setIs24HourView(true);
        }
        // Starts at 07:00 to match the wake default; these calls come before the listener is
        // attached, so they recompute nothing.
        timePicker.setCurrentHour(7);
        timePicker.setCurrentMinute(0);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                LogUtil.debug("改变时间", "hourOfDay = " + hourOfDay + "minute = " + minute);
                if (minute <= 11) { // 因调整分钟picker为1-12个选项状态
                    // Example: hour 6 with minute index 3 gives 6 × 3600000 + 15 × 60000 =
                    // 22500000 ms (06:15). The bed time is then recomputed with a fixed 8-hour
                    // length, not the number picker's value.
                    wakeTime = hourOfDay * 60 * 60 * 1000 + Integer.parseInt(minuteValues[minute]) * 60 * 1000;
                    updateDegreesByHour(8);
                }
            }
        });

        numberPickerContainer = (FrameLayout) view.findViewById(R.id.sleep_number_picker);
        longTimeText = (TextView) view.findViewById(R.id.tv_sleep_alarm_long_time);
        NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.sleep_alarm_unmber_picker);
        AlarmUtils.setPickerDividerColor(numberPicker, getResources().getColor(R.color.transparent));
        // Keeps the picker's inner text field from taking focus.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // 设置最大值，最小值和初始值
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(24);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Each change of hours recomputes the bed time and both degrees from the current
                // wakeTime.
                updateDegreesByHour(newVal);
                FirebaseTracker.getInstance(getActivity()).logEvent("就寝页面", "睡眠时长", "时长 = " + newVal);
                LogUtil.debug("改变时间", "lastBedTime = " + lastBedTime + "wakeDegree = " + wakeDegree + "lastWakeTime = " + wakeTime + "degreeCount = " + degreeCount + "bedDegree = " + bedDegree);
            }
        });
        // setValue does not fire the change listener, so this default changes no time by itself.
        numberPicker.setValue(8);//默认显示8小时
    }

    /**
     * Derives the bed time as wakeTime minus newVal hours, wrapping past midnight, then both dial
     * angles. Example: wake 07:00 with 8 hours: 25200000 < 28800000, so bed = 86400000 − (28800000
     * − 25200000) = 82800000 (23:00), giving a bed angle of 1380 × 0.5 − 360 = 330° and a wake
     * angle of 210°. With 24 hours, the bed time equals the wake time.
     */
    private void updateDegreesByHour(int newVal) {
        if (wakeTime >= newVal * 60 * 60 * 1000) {//如果wakeTime时间大于等于时长
            lastBedTime = wakeTime - newVal * 60 * 60 * 1000;
            // Integer division drops the seconds before the angle is computed; at half a degree
            // per minute, 12 hours land at 360°.
            bedDegree = (lastBedTime / 60000) * 0.5f;
            wakeDegree = (wakeTime / 60000) * 0.5f;
        } else {
            lastBedTime = 24 * 60 * 60 * 1000 - (newVal * 60 * 60 * 1000 - wakeTime);
            bedDegree = (lastBedTime / 60000) * 0.5f;
            wakeDegree = (wakeTime / 60000) * 0.5f;
        }
        // Only one 360 is taken off, and only when above 360, so 12:00 stays at 360 while 23:00
        // becomes 330.
        if (bedDegree > 360) {
            bedDegree = bedDegree - 360;
        }
        if (wakeDegree > 360) {
            wakeDegree = wakeDegree - 360;
        }
        // Flags a sleep span of 12 hours or more: 12 gives 1 and 8 gives 0.
        if (newVal >= 12) {
            degreeCount = 1;
        } else {
            degreeCount = 0;
        }
    }

    /**
     * Labels for the minute picker's 12 positions, five minutes apart; position i means i × 5
     * minutes.
     */
    private String[] minuteValues = new String[]{"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};

    private void setupMinutePicker(ViewGroup viewGroup) { //调整minute的为1-12个选项
        // Narrows only the inner picker whose toString contains id/minute to indices 0–11 showing
        // minuteValues; the hour picker is left unchanged.
        List<NumberPicker> numberPickerList = findNumberPickers(viewGroup);
        if (numberPickerList == null)
            return;
        for (NumberPicker numberPicker : numberPickerList) {
            if (numberPicker.toString().contains("id/minute")) {
                numberPicker.setMinValue(0);
                numberPicker.setMaxValue(minuteValues.length - 1);
                numberPicker.setDisplayedValues(minuteValues);
            }
        }
    }

    /**
     * Depth-first search that enters LinearLayout children only. Direct NumberPicker children are
     * collected, but the first LinearLayout subtree holding any picker returns its list at once,
     * ending the search. Other ViewGroup types are not entered. Returns an empty list when none
     * are found or the group is null.
     */
    private List<NumberPicker> findNumberPickers(ViewGroup viewGroup) {
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        if (viewGroup != null)
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPickers((ViewGroup) child);
                    if (result.size() > 0)
                        return result;
                }
            }
        return npList;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Logs a page-view event each time the fragment becomes visible to the user.
            FirebaseTracker.getInstance(getActivity()).logEvent("就寝页面", "页面浏览");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sleep_alarm_setting: //设置
                FirebaseTracker.getInstance(getActivity()).logEvent("就寝页面", "打开就寝设置页面", "点击");
                Intent intent = new Intent(getActivity(), SleepAlarmClockSettingActivity.class);
                // The bean goes out under the same key the result is read from, and request code 1
                // must match the check in onActivityResult.
                intent.putExtra("sleep_alarm_clock", sleepAlarmBean);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_next: //下一步
                // Taps for which AlarmUtils.isFastClick returns true do nothing.
                if (!AlarmUtils.isFastClick()) {
                    // Step 0 to 1: swaps the wake-time picker for the hours picker and its label.
                    if (pageStep == 0) {
                        titleText.setText(getString(R.string.how_many_hours_of_sleep_per_night_you_need));
                        timerPickerContainer.setVisibility(View.GONE);
                        longTimeText.setVisibility(View.VISIBLE);
                        numberPickerContainer.setVisibility(View.VISIBLE);
                        pageStep++;
                    } else if (pageStep == 1) {
                        // Step 1 finishes the guide: shows the dial with the values from
                        // updateDegreesByHour, stores them under the same keys the drag path uses,
                        // resets both dao times to them, then schedules the alarm, saves the bean
                        // and marks the guide done.
                        upBedContainer.setVisibility(View.GONE);
                        sleepAlarmScroll.setVisibility(View.VISIBLE);

                        // Unlike onCreateView, the after-noon flag here also requires the time to
                        // be below 86400000; 23:00 passes 1 and 06:00 passes 0.
                        if (lastBedTime > 43200000 && lastBedTime < 86400000) {
                            sleepAlarmSettingView.setBedTime(lastBedTime, bedDegree, 1, degreeCount);
                        } else {
                            sleepAlarmSettingView.setBedTime(lastBedTime, bedDegree, 0, degreeCount);
                        }
                        if (wakeTime > 43200000 && wakeTime < 86400000) {
                            sleepAlarmSettingView.setWakeTime(wakeTime, wakeDegree, 1, degreeCount);
                        } else {
                            sleepAlarmSettingView.setWakeTime(wakeTime, wakeDegree, 0, degreeCount);
                        }
                        preferences.edit().putFloat("bed_degree", bedDegree).apply();
                        preferences.edit().putFloat("wake_degree", wakeDegree).apply();
                        preferences.edit().putInt("degree_count", degreeCount).apply();
                        preferences.edit().putInt("setting_bed_time", lastBedTime).apply();
                        preferences.edit().putInt("setting_wake_time", wakeTime).apply();
                        preferences.edit().putInt("dao_bed_time", lastBedTime).apply();
                        preferences.edit().putInt("dao_wake_time", wakeTime).apply();
                        upWakeTimeText.setText(AlarmUtils.formatMillisToHourMinute(wakeTime));
                        goBedTimeText.setText(AlarmUtils.formatMillisToHourMinute(lastBedTime));
                        sleepAlarmBean.setBedTime(lastBedTime);
                        sleepAlarmBean.setWakeTime(wakeTime);
                        AlarmUtils.scheduleSleepAlarm(getActivity(), sleepAlarmBean); //刷新闹钟
                        PrefsStore.save(getActivity(), sleepAlarmBean);
                        // Written last, after the alarm is scheduled; onCreate reads it to skip
                        // the guide next time.
                        preferences.edit().putBoolean("sleep_alarm_setting_finish", true).apply();
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a RESULT_OK from request 1, the settings screen.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // The returned bean replaces the field, so later drags and toggles schedule with its
            // settings.
            sleepAlarmBean = data.getParcelableExtra("sleep_alarm_clock");
            if (sleepAlarmBean != null) {
                repeatText.setText(sleepAlarmBean.getRepeat()); //就寝频率
                // Saved and rescheduled so that the stored bean and the alarm both follow the new
                // settings.
                PrefsStore.save(getActivity(), sleepAlarmBean);
                AlarmUtils.scheduleSleepAlarm(getActivity(), sleepAlarmBean);
            }
        }
    }
}
