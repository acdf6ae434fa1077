/*
 * Hosts the screen for editing one alarm: it reads an AlarmClock from the activity's intent, or
 * builds a new one, binds the form views, and writes user changes straight into that single
 * alarmClock object. The chosen wake-up method (default, shake, math or code) drives
 * updateMethodUi, which shows one of four parallel sets of repeat, vibrate and nap switches and a
 * volume bar, and swaps the themed icons; shake and math choices go through child activities and
 * only take effect in onActivityResult. Weekday toggles map through weekValues into selectedWeeks,
 * from which updateRepeatText derives the alarm's repeat label and its weeks string. Accept and
 * delete hand the alarm back to the calling activity as a RESULT_OK intent and finish it, while
 * shared preferences supply defaults (ring, nap settings, week start) and receive the last volume
 * and time.
 */
package com.teltator.alarmclock.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.activities.AlarmRingActivity;
import com.teltator.alarmclock.activities.MathEditActivity;
import com.teltator.alarmclock.activities.NapEditActivity;
import com.teltator.alarmclock.activities.RingSelectActivity;
import com.teltator.alarmclock.activities.ShakeEditActivity;
import com.teltator.alarmclock.bean.AlarmClock;
import com.teltator.alarmclock.view.ExpandLayout;

import app.alarm.AdHelper;
import app.alarm.AlarmStatus;
import app.alarm.AlarmUtils;
import app.alarm.AnimationUtil;
import app.alarm.FacebookLogger;
import app.alarm.FirebaseTracker;
import app.alarm.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TreeMap;

/**
 * 新的闹钟编辑页面
 */
public class AlarmClockEditFragment extends BaseFragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
    private Boolean hideAdsFlag=false;
    private Boolean bannerFlag=false;
    private static final String TAG = "AlarmClockEditFragment";
    /**
     * Request code for the ring picker; the other child screens use the literal codes 2 (nap), 3
     * (shake) and 4 (math), and onActivityResult dispatches on all four.
     */
    private static final int RING_REQUEST_CODE = 1;

    private CountDownTimer countDownTimer;
    private LinearLayout shakeLayout, mathLayout, codeLayout,defaultLayout;
    private LinearLayout methodLayout;
    private LinearLayout methodContentLayout;
    private LinearLayout mathValueLayout;
    /**
     * Tracks whether the method list is open; the ll_alarm_method_info click reads it to choose
     * between expandMethodList and collapseMethodList, which each set it and call
     * expandLayout.toggle(), so the flag and the layout stay in step only while those two calls
     * alternate.
     */
    private boolean methodLayoutExpanded=false;
    private TextView timeText,amPmText;
    private ExpandLayout expandLayout,repeatExpandLayout;
    private TextView ringDescribe;
    private TextView methodValueText,methodText,methodTitle;
    private ImageView methodArrow,defaultArrow;
    private ImageView shakeArrow,mathArrow,codeArrow;
    private ImageView timeIcon,repeatIcon,labelIcon,ringIcon,volumeIcon,vibrateIcon,napIcon,methodIcon;
    private SeekBar volumeSeekBar,shakeVolumeSeekBar,mathVolumeSeekBar,codeVolumeSeekBar;
    private Switch defaultRepeatSwitch,shakeRepeatSwitch,mathRepeatSwitch,codeRepeatSwitch,
                   defaultVibrateSwitch,shakeVibrateSwitch,mathVibrateSwitch,codeVibrateSwitch,
                   defaultNapSwitch,shakeNapSwitch,mathNapSwitch,codeNapSwitch;
    private TextView countdownText;
    /**
     * Written by the time picker's change listener; the dialog's confirm button reads the picker
     * directly rather than these fields.
     */
    private int pickedHour,pickedMinute;
    private ToggleButton mondayToggle,tuesdayToggle,wednesdayToggle,
            thursdayToggle,fridayToggle,saturdayToggle,sundayToggle;
    /**
     * Seven day labels indexed by day number minus one (1 is the first string, 7 the last), filled
     * in setupWeekToggles.
     */
    private String[] weekNames;
    /**
     * The seven toggles in on-screen slot order; slot i shows the label of day weekValues[i],
     * whatever its field name says.
     */
    private ToggleButton[] weekToggles;
    /**
     * Maps toggle slot to day number; setWeekOrder rotates it so slot 0 holds the configured first
     * day of the week, and it always stays a permutation of 1..7.
     */
    private int[] weekValues=new int[]{1, 2, 3, 4, 5, 6, 7};
    /**
     * The single alarm being edited; every handler mutates this instance and it is what gets put
     * into the result intent on accept or delete.
     */
    private AlarmClock alarmClock;
    private boolean isNewAlarm=false;
    /**
     * Selected days keyed by day number 1..7, valued by their labels; the TreeMap keeps keys
     * sorted, and updateRepeatText turns its contents into the alarm's repeat text and weeks
     * string.
     */
    private TreeMap<Integer, String> selectedWeeks;
    /**
     * Reused buffer for both the repeat label and the weeks string; updateRepeatText clears it
     * with setLength(0) before each use.
     */
    private StringBuilder repeatBuilder;
    private SharedPreferences preferences;
    /**
     * List position passed in by the caller; it is only sent back with a delete result so the
     * caller knows which entry to remove.
     */
    private int editPosition;
    /**
     * Day number shown in the first toggle slot; read from preferences in onCreate with 7 as the
     * default.
     */
    private int weekOrder=7;
    FrameLayout.LayoutParams adLayoutParams;
    /**
     * Runs before any view exists, so it only prepares state: counts screen openings for the
     * interstitial, resolves the alarm to edit and loads the week-start preference.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The threshold comes from ad config as a string with default "5"; a non-numeric value
        // makes parseInt throw here.
        int adAlarmEditCount=Integer.parseInt(AdHelper.getInstance(getActivity()).getConfig("full_open_alarm_edit","5"));
        // AlarmStatus.adAddCount is static, so it counts openings across fragment instances; with
        // a threshold of 5 the fifth opening shows the interstitial and resets the counter to 0,
        // and the cycle starts again.
        AlarmStatus.adAddCount++;
        LogUtil.debug("AlarmClockEditFragment","count = "+adAlarmEditCount+"adAddCount = "+AlarmStatus.adAddCount);
        if(adAlarmEditCount==AlarmStatus.adAddCount){
            AdHelper.getInstance(getActivity()).showInterstitial("AlarmEdit");
            AlarmStatus.adAddCount=0;
        }
        FirebaseTracker.getInstance(getActivity()).logEvent("屏幕浏览","编辑闹钟页面");
        // No "alarm_clock" extra means the screen was opened to create an alarm;
        // edit_alarm_position falls back to 0 when absent.
        alarmClock = getActivity().getIntent().getParcelableExtra("alarm_clock");
        editPosition = getActivity().getIntent().getIntExtra("edit_alarm_position", 0);
        if (alarmClock == null) {
            isNewAlarm = true;
            // A fresh alarm starts with the default method; ring, tag and nap values are filled
            // later in setupRing, setupTagEdit and setupNap because those need the inflated views
            // or strings.
            alarmClock = new AlarmClock();
            alarmClock.setMethod("alarm_default");
        }
        if(!isNewAlarm){
            FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","编辑已有闹钟");
        }
        // Forced on for both new and existing alarms, so saving from this screen always returns an
        // enabled alarm.
        alarmClock.setOnOff(true);
        preferences = getActivity().getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
        // The same preferences file also supplies nap, ring and wallpaper defaults elsewhere in
        // this class.
        weekOrder = preferences.getInt("start_week_index", 7);
        LogUtil.info("开始星期","mWeekOrder = " + weekOrder);
        repeatBuilder=new StringBuilder();
        selectedWeeks = new TreeMap<>();

    }

    /**
     * Order matters: bindViews assigns the toggle, switch and seek bar fields that
     * setupWeekToggles and updateMethodUi use, so it must run first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_alarm_clock_new_edit, container, false);
        FrameLayout adFrameLayout = (FrameLayout) view.findViewById(R.id.fl_ad);
        // Places the banner into the fl_ad frame using the adLayoutParams field as layout
        // parameters.
        AlarmUtils.showBannerAd(getActivity(),0,adFrameLayout,adLayoutParams,"AlarmEdit");
        setupWallpaper(view);
        bindViews(view);
        // Must follow bindViews, because it builds weekToggles from the toggle fields bindViews
        // assigned.
        setupWeekToggles();
        setupTagEdit(view);
        setupRing(view);
        setupNap(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Prepares one method's volume bar: its range is the device's music stream maximum and its
     * starting position is the alarm's stored volume; it is called from each updateMethodUi
     * branch, so the listener is replaced each time the method changes.
     */
    private void setupVolumeBar(SeekBar volumeBar) {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        volumeBar.setVisibility(View.VISIBLE);
        // The maximum depends on the device, so the stored alarm volume is treated as a step count
        // on the music stream scale.
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setProgress(alarmClock.getVolume());
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Volume is committed only when the drag ends, not on every progress change, so one
            // drag writes the alarm and the alarm_volume preference once.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                alarmClock.setVolume(seekBar.getProgress());
                FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","音量调节","调整"+seekBar.getProgress());
                FacebookLogger.getInstance(getContext()).logEvent("alarm clock edit page", "volume change" + seekBar.getProgress());
                SharedPreferences.Editor editor =
                        getActivity().getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE).edit();
                editor.putInt("alarm_volume", seekBar.getProgress());
                editor.apply();
            }
        });
    }

    /**
     * 设置壁纸
     */
    private void setupWallpaper(View view) {
        // wallpaper_path is read with a null default, so the loader receives null when no
        // wallpaper has been saved.
        ViewGroup wallpaperView = (ViewGroup) view.findViewById(R.id.new_alarm_clock_llyt);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_wallpaper);
        SharedPreferences preferences = getActivity().getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
        String wallpaperPath = preferences.getString("wallpaper_path", null);
        AlarmUtils.loadWallpaperInActivity(wallpaperView, imageView, getActivity(), wallpaperPath, getActivity().getResources().getColor(R.color.black_trans40));
    }


    /**
     * Looks up and wires every view of the form, then puts the method area into its initial state
     * and calls updateMethodUi so the switches match the alarm.
     */
    private void bindViews(View view) {
        countdownText=(TextView)view.findViewById(R.id.time_picker_tv);
        view.findViewById(R.id.ll_action_cancel).setOnClickListener(this);
        view.findViewById(R.id.ll_action_accept).setOnClickListener(this);
        methodLayout=(LinearLayout)view.findViewById(R.id.ll_alarm_method);
        methodArrow=(ImageView)view.findViewById(R.id.iv_alarm_mothed_arrow);
        view.findViewById(R.id.ll_alarm_method_info).setOnClickListener(this);
        methodContentLayout=(LinearLayout)view.findViewById(R.id.ll_tv_method_content);
        methodIcon=(ImageView)view.findViewById(R.id.iv_alarm_method);
        mathValueLayout=(LinearLayout)view.findViewById(R.id.ll_alarm_math_value_info);
        methodText=(TextView)view.findViewById(R.id.tv_alarm_method);
        methodValueText=(TextView)view.findViewById(R.id.tv_alarm_method_value);
        methodTitle=(TextView)view.findViewById(R.id.tv_title_alarm_method);
        defaultLayout=(LinearLayout) view.findViewById(R.id.ll_alarm_default);
        defaultArrow=(ImageView)view.findViewById(R.id.iv_select_default_arrow);
        defaultLayout.setOnClickListener(this);
        shakeLayout=(LinearLayout)view.findViewById(R.id.ll_alarm_skake);
        shakeArrow=(ImageView)view.findViewById(R.id.iv_select_shake_arrow);
        shakeLayout.setOnClickListener(this);
        mathLayout=(LinearLayout)view.findViewById(R.id.ll_alarm_math);
        mathArrow=(ImageView)view.findViewById(R.id.iv_select_math_arrow);
        mathLayout.setOnClickListener(this);
        codeLayout=(LinearLayout)view.findViewById(R.id.ll_alarm_code);
        codeArrow=(ImageView)view.findViewById(R.id.iv_select_code_arrow);
        codeLayout.setOnClickListener(this);
        repeatExpandLayout=(ExpandLayout)view.findViewById(R.id.expand_repeat);
        // The repeat area starts collapsed; updateMethodUi later expands it when the alarm already
        // has weeks.
        repeatExpandLayout.setExpanded(false,getActivity());

//----------------------方法详情--------------------------//
        defaultRepeatSwitch=(Switch)view.findViewById(R.id.switch_repeat_def);
        shakeRepeatSwitch=(Switch)view.findViewById(R.id.switch_repeat_shake);
        mathRepeatSwitch=(Switch)view.findViewById(R.id.switch_repeat_math);
        codeRepeatSwitch=(Switch)view.findViewById(R.id.switch_repeat_code);
        // The listeners are attached before updateMethodUi runs, so its setChecked calls on these
        // switches reach onCheckedChanged whenever they change a switch's state.
        defaultRepeatSwitch.setOnCheckedChangeListener(this);
        shakeRepeatSwitch.setOnCheckedChangeListener(this);
        mathRepeatSwitch.setOnCheckedChangeListener(this);
        codeRepeatSwitch.setOnCheckedChangeListener(this);
        defaultVibrateSwitch=(Switch)view.findViewById(R.id.vibrate_btn_default);
        shakeVibrateSwitch=(Switch)view.findViewById(R.id.vibrate_btn_shake);
        mathVibrateSwitch=(Switch)view.findViewById(R.id.vibrate_btn_math);
        codeVibrateSwitch=(Switch)view.findViewById(R.id.vibrate_btn_code);
        defaultVibrateSwitch.setOnCheckedChangeListener(this);
        shakeVibrateSwitch.setOnCheckedChangeListener(this);
        mathVibrateSwitch.setOnCheckedChangeListener(this);
        codeVibrateSwitch.setOnCheckedChangeListener(this);
        defaultNapSwitch=(Switch)view.findViewById(R.id.nap_btn_default);
        shakeNapSwitch=(Switch)view.findViewById(R.id.nap_btn_shake);
        mathNapSwitch=(Switch)view.findViewById(R.id.nap_btn_math);
        codeNapSwitch=(Switch)view.findViewById(R.id.nap_btn_code);
        defaultNapSwitch.setOnCheckedChangeListener(this);
        shakeNapSwitch.setOnCheckedChangeListener(this);
        mathNapSwitch.setOnCheckedChangeListener(this);
        codeNapSwitch.setOnCheckedChangeListener(this);
        mondayToggle = (ToggleButton) view.findViewById(R.id.tog_btn_monday);
        tuesdayToggle = (ToggleButton) view.findViewById(R.id.tog_btn_tuesday);
        wednesdayToggle = (ToggleButton) view.findViewById(R.id.tog_btn_wednesday);
        thursdayToggle = (ToggleButton) view.findViewById(R.id.tog_btn_thursday);
        fridayToggle = (ToggleButton) view.findViewById(R.id.tog_btn_friday);
        saturdayToggle = (ToggleButton) view.findViewById(R.id.tog_btn_saturday);
        sundayToggle = (ToggleButton) view.findViewById(R.id.tog_btn_sunday);
        volumeSeekBar=(SeekBar)view.findViewById(R.id.volumn_sk);
        shakeVolumeSeekBar=(SeekBar)view.findViewById(R.id.volumn_sk_shake);
        mathVolumeSeekBar=(SeekBar)view.findViewById(R.id.volumn_sk_math);
        codeVolumeSeekBar=(SeekBar)view.findViewById(R.id.volumn_sk_code);
        view.findViewById(R.id.ll_alarm_date).setOnClickListener(this);
        timeText=(TextView)view.findViewById(R.id.tv_alarm_time);
        amPmText=(TextView)view.findViewById(R.id.tv_am_or_pm);
        // Shows the alarm's current hour and minute, in 12- or 24-hour form depending on the
        // system setting.
        updateTimeText(getActivity(), alarmClock, timeText,amPmText);
        view.findViewById(R.id.ll_alarm_preview).setOnClickListener(this);
        view.findViewById(R.id.ll_alarm_delete).setOnClickListener(this);

        timeIcon=(ImageView)view.findViewById(R.id.iv_alarm_clock_time);
        repeatIcon=(ImageView)view.findViewById(R.id.iv_alarm_clock_repeat);
        labelIcon=(ImageView)view.findViewById(R.id.iv_alarm_clock_label);
        ringIcon=(ImageView)view.findViewById(R.id.iv_alarm_clock_ring);
        volumeIcon=(ImageView)view.findViewById(R.id.iv_alarm_clock_volume);
        vibrateIcon=(ImageView)view.findViewById(R.id.iv_alarm_clock_vibrate);
        napIcon=(ImageView)view.findViewById(R.id.iv_alarm_clock_nap);

        expandLayout=(ExpandLayout)view.findViewById(R.id.expandLayout);
        // The method list always starts collapsed before the check below decides whether to open
        // it.
        expandLayout.setExpanded(false,getActivity());
        // AlarmStatus.expandCount is static, so the method list opens on its own only for the
        // first two editor openings of the process; later openings leave it closed.
        if(AlarmStatus.expandCount < 2L){
            AlarmStatus.expandCount++;
            expandMethodList();
        }else if (expandLayout.isExpanded()) {
            collapseMethodList();
        }
        updateMethodUi(alarmClock);
    }

    /**
     * Rebuilds the method-dependent part of the form from clock.getMethod(): it first hides all
     * four sets of switches and volume bars, then shows and fills only the set for the current
     * method, swaps the row icons and toggle backgrounds to that method's theme, and opens or
     * closes the repeat area depending on whether clock has weeks.
     */
    private void updateMethodUi(AlarmClock clock) {

        hideAllMethodViews();
        // String comparisons are written constant-first, so a null method does not throw and
        // simply falls through to the last branch.
        if("alarm_shake".equals(clock.getMethod())){
            methodText.setText(getString(R.string.shake));
            methodIcon.setImageResource(R.drawable.icon_alarm_clock_shake);
            methodValueText.setVisibility(View.VISIBLE);
            setShakeCountText(alarmClock.getShakeCount());
            shakeRepeatSwitch.setVisibility(View.VISIBLE);
            shakeVibrateSwitch.setVisibility(View.VISIBLE);
            // Because the listener is attached, changing this switch's state here fires
            // onCheckedChanged, which for vibrate also vibrates the device and logs the event.
            shakeVibrateSwitch.setChecked(clock.isVibrate());
            shakeNapSwitch.setVisibility(View.VISIBLE);
            shakeNapSwitch.setChecked(clock.isNap());
            // A null weeks value means a one-time alarm: the repeat area closes and the switch
            // shows off; otherwise the area opens with the switch on.
            if(clock.getWeeks()==null){
                repeatExpandLayout.collapse();
                shakeRepeatSwitch.setChecked(false);
            }else{
                repeatExpandLayout.expand();
                shakeRepeatSwitch.setChecked(true);
            }
            //更换闹钟图标
            timeIcon.setImageResource(R.drawable.icon_alarm_clock_time_shake);
            repeatIcon.setImageResource(R.drawable.icon_alarm_clock_repeat_shake);
            labelIcon.setImageResource(R.drawable.icon_alarm_clock_label_shake);
            ringIcon.setImageResource(R.drawable.icon_alarm_clock_ring_shake);
            volumeIcon.setImageResource(R.drawable.icon_alarm_clock_volume_shake);
            napIcon.setImageResource(R.drawable.icon_alarm_clock_nap_shake);
            vibrateIcon.setImageResource(R.drawable.icon_alarm_clock_vibrate_shake);
            //toggle按钮
            mondayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week_shake));
            tuesdayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week_shake));
            wednesdayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week_shake));
            thursdayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week_shake));
            fridayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week_shake));
            saturdayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week_shake));
            sundayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week_shake));

            // Hidden here but setupVolumeBar sets it visible again, so after this call the shake
            // volume bar is the one shown.
            shakeVolumeSeekBar.setVisibility(View.GONE);
            setupVolumeBar(shakeVolumeSeekBar);
        }else
        if("alarm_math".equals(clock.getMethod())){
            methodText.setText(getString(R.string.math_problem));
            methodIcon.setImageResource(R.drawable.icon_alarm_clock_math);
            methodValueText.setVisibility(View.VISIBLE);
            setMathLevelText(alarmClock.getMathLevel());
            mathRepeatSwitch.setVisibility(View.VISIBLE);
            mathVibrateSwitch.setVisibility(View.VISIBLE);
            mathVibrateSwitch.setChecked(clock.isVibrate());
            mathNapSwitch.setVisibility(View.VISIBLE);
            mathNapSwitch.setChecked(clock.isNap());
            if(clock.getWeeks()==null){
                repeatExpandLayout.collapse();
                mathRepeatSwitch.setChecked(false);
            }else{
                repeatExpandLayout.expand();
                mathRepeatSwitch.setChecked(true);
            }
            //更换闹钟图标
            timeIcon.setImageResource(R.drawable.icon_alarm_clock_time_math);
            repeatIcon.setImageResource(R.drawable.icon_alarm_clock_repeat_math);
            labelIcon.setImageResource(R.drawable.icon_alarm_clock_label_math);
            ringIcon.setImageResource(R.drawable.icon_alarm_clock_ring_math);
            volumeIcon.setImageResource(R.drawable.icon_alarm_clock_volume_math);
            napIcon.setImageResource(R.drawable.icon_alarm_clock_nap_math);
            vibrateIcon.setImageResource(R.drawable.icon_alarm_clock_vibrate_math);
            //toggle按钮
            mondayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week_math));
            tuesdayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week_math));
            wednesdayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week_math));
            thursdayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week_math));
            fridayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week_math));
            saturdayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week_math));
            sundayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week_math));

            mathVolumeSeekBar.setVisibility(View.GONE);
            setupVolumeBar(mathVolumeSeekBar);
        }else
        if("alarm_default".equals(clock.getMethod())){
            methodText.setText(getString(R.string.my_default));
            methodIcon.setImageResource(R.drawable.icon_alarm_clock_def);
            methodValueText.setVisibility(View.INVISIBLE);
            defaultRepeatSwitch.setVisibility(View.VISIBLE);
            defaultVibrateSwitch.setVisibility(View.VISIBLE);
            defaultVibrateSwitch.setChecked(clock.isVibrate());
            defaultNapSwitch.setVisibility(View.VISIBLE);
            defaultNapSwitch.setChecked(clock.isNap());
            if(clock.getWeeks()==null){
                repeatExpandLayout.collapse();
                defaultRepeatSwitch.setChecked(false);
            }else{
                repeatExpandLayout.expand();
                defaultRepeatSwitch.setChecked(true);
            }
            //更换闹钟图标
            timeIcon.setImageResource(R.drawable.icon_alarm_clock_time_def);
            repeatIcon.setImageResource(R.drawable.icon_alarm_clock_repeat_def);
            labelIcon.setImageResource(R.drawable.icon_alarm_clock_label_def);
            ringIcon.setImageResource(R.drawable.icon_alarm_clock_ring_def);
            volumeIcon.setImageResource(R.drawable.icon_alarm_clock_volume_def);
            napIcon.setImageResource(R.drawable.icon_alarm_clock_nap_def);
            vibrateIcon.setImageResource(R.drawable.icon_alarm_clock_vibrate_def);
            //toggle按钮
            mondayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week));
            tuesdayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week));
            wednesdayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week));
            thursdayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week));
            fridayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week));
            saturdayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week));
            sundayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week));

            volumeSeekBar.setVisibility(View.GONE);
            setupVolumeBar(volumeSeekBar);
        }else{
            methodValueText.setVisibility(View.INVISIBLE);
            methodText.setText(getString(R.string.verificaion_code));
            methodIcon.setImageResource(R.drawable.icon_alarm_clock_code);
            codeRepeatSwitch.setVisibility(View.VISIBLE);
            codeVibrateSwitch.setVisibility(View.VISIBLE);
            codeVibrateSwitch.setChecked(clock.isVibrate());
            codeNapSwitch.setVisibility(View.VISIBLE);
            codeNapSwitch.setChecked(clock.isNap());
            if(clock.getWeeks()==null){
                repeatExpandLayout.collapse();
                codeRepeatSwitch.setChecked(false);
            }else{
                repeatExpandLayout.expand();
                codeRepeatSwitch.setChecked(true);
            }
            //更换闹钟图标
            timeIcon.setImageResource(R.drawable.icon_alarm_clock_time_code);
            repeatIcon.setImageResource(R.drawable.icon_alarm_clock_repeat_code);
            labelIcon.setImageResource(R.drawable.icon_alarm_clock_label_code);
            ringIcon.setImageResource(R.drawable.icon_alarm_clock_ring_code);
            volumeIcon.setImageResource(R.drawable.icon_alarm_clock_volume_code);
            napIcon.setImageResource(R.drawable.icon_alarm_clock_nap_code);
            vibrateIcon.setImageResource(R.drawable.icon_alarm_clock_vibrate_code);
            //toggle按钮
            mondayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week_code));
            tuesdayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week_code));
            wednesdayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week_code));
            thursdayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week_code));
            fridayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week_code));
            saturdayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week_code));
            sundayToggle.setBackground(getResources().getDrawable(R.drawable.toggle_btn_repeat_week_code));

            codeVolumeSeekBar.setVisibility(View.GONE);
            setupVolumeBar(codeVolumeSeekBar);
        }
    }

    /**
     * Sets all twelve switches and four volume bars to GONE so that exactly one method's set
     * becomes visible after updateMethodUi.
     */
    private void hideAllMethodViews() {
        defaultRepeatSwitch.setVisibility(View.GONE);
        shakeRepeatSwitch.setVisibility(View.GONE);
        mathRepeatSwitch.setVisibility(View.GONE);
        codeRepeatSwitch.setVisibility(View.GONE);
        defaultVibrateSwitch.setVisibility(View.GONE);
        shakeVibrateSwitch.setVisibility(View.GONE);
        mathVibrateSwitch.setVisibility(View.GONE);
        codeVibrateSwitch.setVisibility(View.GONE);
        defaultNapSwitch.setVisibility(View.GONE);
        shakeNapSwitch.setVisibility(View.GONE);
        mathNapSwitch.setVisibility(View.GONE);
        codeNapSwitch.setVisibility(View.GONE);
        volumeSeekBar.setVisibility(View.GONE);
        shakeVolumeSeekBar.setVisibility(View.GONE);
        mathVolumeSeekBar.setVisibility(View.GONE);
        codeVolumeSeekBar.setVisibility(View.GONE);
    }


    /**
     * Labels the toggles by the configured week start, checks the days stored in the alarm, and
     * only then attaches the listeners, so the initial checking fills selectedWeeks directly
     * through checkWeekDay without running updateWeek.
     */
    private void setupWeekToggles() {
        weekNames=new String[]{
                getString(R.string.one_h),
                getString(R.string.two_h),
                getString(R.string.three_h),
                getString(R.string.four_h),
                getString(R.string.five_h),
                getString(R.string.six_h),
                getString(R.string.day)
        };
        weekToggles = new ToggleButton[]{mondayToggle, tuesdayToggle, wednesdayToggle,
                thursdayToggle, fridayToggle, saturdayToggle, sundayToggle};
        // Must run before applyWeeks, because checkWeekDay looks days up in the weekValues this
        // rotates.
        setWeekOrder(weekOrder);
        applyWeeks(alarmClock.getWeeks());
        mondayToggle.setOnCheckedChangeListener(this);
        tuesdayToggle.setOnCheckedChangeListener(this);
        wednesdayToggle.setOnCheckedChangeListener(this);
        thursdayToggle.setOnCheckedChangeListener(this);
        fridayToggle.setOnCheckedChangeListener(this);
        saturdayToggle.setOnCheckedChangeListener(this);
        sundayToggle.setOnCheckedChangeListener(this);


    }


    /**
     * Styles the picker and loads it with the alarm's time; 24-hour view is turned on only when
     * the system uses 24-hour format, otherwise the picker keeps its own default.
     */
    private void setupTimePicker(TimePicker picker) {
        AlarmUtils.setTimePickerColor(picker,getResources().getColor(R.color.white));
        if(DateFormat.is24HourFormat(getActivity())){
            picker.setIs24HourView(true);
        }
        picker.setCurrentHour(alarmClock.getHour());
        picker.setCurrentMinute(alarmClock.getMinute());

        // Records each change of the picker in pickedHour and pickedMinute.
        picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                pickedHour =hourOfDay;
                pickedMinute=minute;
            }
        });
    }

    /**
     * Rotates labels and weekValues so slot 0 shows day order; for example order 2 gives
     * weekValues 2,3,4,5,6,7,1 and the default 7 gives 7,1,2,3,4,5,6. Both setTextOff and
     * setTextOn get the same label, so a toggle's text does not change when it is checked.
     */
    private void setWeekOrder(int order) {
        for (int i = 0; i < weekNames.length; i++) {
            weekToggles[i].setTextOff(weekNames[order - 1]);
            weekToggles[i].setTextOn(weekNames[order - 1]);
            weekValues[i] = order;
            order++;
            // Wraps past 7 back to 1, so any start day from 1 to 7 yields all seven days once; a
            // start outside 1..7 would index weekNames out of range.
            if (order > 7) {
                order -= 7;
            }
        }
    }

    /**
     * Checks the toggle that shows the given day and records the day in selectedWeeks; with week
     * start 7, day 1 is found at slot 1 and that toggle is checked.
     */
    private void checkWeekDay(int week) {
        int i=0;
        // Finds the slot whose weekValues entry equals week; as weekValues is a permutation of
        // 1..7, a day in that range is always found, and i falls back to slot 0 otherwise.
        for(int j=0;j<7;j++){
            if(week==weekValues[j]){
                i=j;
            }
        }
        // Once listeners are attached (the repeat switch path), this setChecked also runs
        // updateWeek for the slot, which puts the same day again and refreshes the repeat text and
        // countdown.
        weekToggles[i].setChecked(true);
        selectedWeeks.put(week, weekNames[week - 1]);
    }

    /**
     * Clears every toggle and then checks the days listed in the comma-separated weeks string;
     * null and "alarm_week_null" both leave all toggles unchecked.
     */
    private void applyWeeks(String weeks) {
        uncheckAllWeeks();

        if ("alarm_week_null".equals(weeks)) {
            LogUtil.info("repeat", "week = null ");

        } else
            if(weeks != null){
            // String.split drops trailing empty strings, so the trailing comma that
            // updateRepeatText writes, as in "1,3,6,", still yields only 1, 3 and 6.
            String[] split = weeks.split(",");
            for (String s : split) {
                checkWeekDay(Integer.parseInt(s));
            }
        }
    }

    /**
     * Unchecking only calls listeners for toggles that were on; once listeners are attached each
     * such call removes that day from selectedWeeks through updateWeek.
     */
    private void uncheckAllWeeks() {
        for (int i = 0; i < weekToggles.length; i++) {
            weekToggles[i].setChecked(false);
        }
    }

    /**
     * 初始化闹钟标签
     *
     * @param view
     */
    private void setupTagEdit(View view) {
        EditText tagEdit = (EditText) view.findViewById(R.id.tag_edit_text);
        // A new alarm gets the default tag text but the field is left empty; an existing alarm's
        // tag is shown in the field.
        if (isNewAlarm) {
            alarmClock.setTag(getString(R.string.alarm_clock));
        } else {
            tagEdit.setText(alarmClock.getTag());
        }
        tagEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field resets the tag to the default text, so the alarm never ends
                // up with an empty tag from this screen.
                if(!s.toString().equals("")){
                    alarmClock.setTag(s.toString());
                    FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","编辑闹钟名称","名称"+s.toString());
                    FacebookLogger.getInstance(getContext()).logEvent("alarm clock edit page", "edit alarm click name", "name " + s.toString());
                }else {
                    alarmClock.setTag(getString(R.string.alarm_clock));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * New alarms take the ring name and URL last saved in preferences, falling back to the default
     * ring string and "default_ring_url"; existing alarms keep the ring they carried in the
     * intent.
     */
    private void setupRing(View view) {
        if (isNewAlarm) {
            SharedPreferences preferences = getActivity().getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
            String ringName = preferences.getString("ring_name", getString(R.string.default_ring));
            String ringUrl = preferences.getString("ring_url", "default_ring_url");
            alarmClock.setRingName(ringName);
            alarmClock.setRingUrl(ringUrl);
        }
        ViewGroup ringView = (ViewGroup) view.findViewById(R.id.ring_llyt);
        ringView.setOnClickListener(this);
        ringDescribe = (TextView) view.findViewById(R.id.ring_describe);
        ringDescribe.setText(alarmClock.getRingName());
    }

    /**
     * Wires the nap row and copies the nap, gradual-volume, display and auto-close settings from
     * preferences into the alarm; this happens for existing alarms too, so their values are
     * replaced by the stored preferences.
     */
    private void setupNap(View view) {
        ViewGroup napView = (ViewGroup) view.findViewById(R.id.nap_llyt);
        napView.setOnClickListener(this);
        // Defaults when nothing is stored: nap every 10 with 3 repeats, gradual length 60, display
        // length 10, auto close 100, in whatever units AlarmClock uses.
        int napInterval = preferences.getInt("nap_interval", 10);
        int napTimes = preferences.getInt("nap_times", 3);
        int graduallyLength = preferences.getInt("alarm_gradually_length", 60);
        int alarmRemind = preferences.getInt("alarm_display_length", 10);
        int autoClose = preferences.getInt("alarm_auto_close", 100);
        alarmClock.setAutoClose(autoClose);
        alarmClock.setAlarmRemind(alarmRemind);
        alarmClock.setGraduallyLength(graduallyLength);
        alarmClock.setNapInterval(napInterval);
        alarmClock.setNapTimes(napTimes);
    }

    /**
     * Single click handler for every clickable row; methods that need extra input (shake, math,
     * ring, nap) open child activities, whose results arrive in onActivityResult, while default
     * and code are applied here at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_action_cancel:
                exitEditor();
                break;
            case R.id.ll_alarm_method_info:
                // Opens or closes the method list based on the tracked flag rather than on the
                // layout's own state.
                if(methodLayoutExpanded){
                    collapseMethodList();
                }else{
                    expandMethodList();
                }
                break;
            // Applies the default method immediately: sets it on the alarm, refreshes the method
            // UI and closes the list.
            case R.id.ll_alarm_default:
                FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","默认响铃","点击");
                FacebookLogger.getInstance(getContext()).logEvent("alarm clock edit page","select default ring");
                methodIcon.setVisibility(View.VISIBLE);
                mathValueLayout.setVisibility(View.VISIBLE);
                alarmClock.setMethod("alarm_default");
                methodText.setText(getString(R.string.my_default));
                methodValueText.setVisibility(View.INVISIBLE);
                methodIcon.setImageResource(R.drawable.icon_alarm_clock_def);
                methodValueText
                        .setVisibility(View.INVISIBLE);
                methodValueText.setVisibility(View.INVISIBLE);
               updateMethodUi(alarmClock);
                collapseMethodList();
                break;
            case R.id.ll_alarm_skake:
                FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","闹钟关闭方法选择","shake");
                FacebookLogger.getInstance(getContext()).logEvent("alarm clock edit page","select shake ring");
                // isFastClick guards against starting the same child activity twice from a double
                // tap.
                if(!AlarmUtils.isFastClick()) {
                    Intent intent = new Intent(getActivity(), ShakeEditActivity.class);
                    int shakeCount = alarmClock.getShakeCount();
                    // A shake count of 0 means none was chosen yet, so the editor is offered 30;
                    // the method only switches to shake if that editor returns RESULT_OK.
                    if (shakeCount == 0) {
                        intent.putExtra("alram_shake_count", 30);
                    } else {
                        intent.putExtra("alram_shake_count", shakeCount);
                    }
                    // Request code 3 is handled by case 3 in onActivityResult.
                    startActivityForResult(intent, 3);

                }
                break;
            case R.id.ll_alarm_math:
                FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","闹钟关闭方法选择","math");
                FacebookLogger.getInstance(getContext()).logEvent("alarm clock edit page","select math ring");
                // Sends the current math level and a question count, offering 3 when the alarm's
                // count is 0; the result comes back under request code 4.
                if(!AlarmUtils.isFastClick()) {
                    Intent intent = new Intent(getActivity(), MathEditActivity.class);
                    int mathCount = alarmClock.getMathCount();
                    intent.putExtra("alram_math_level", alarmClock.getMathLevel());
                    if(mathCount==0){
                        intent.putExtra("alram_math_count", 3);
                    }else {
                        intent.putExtra("alram_math_count", alarmClock.getMathCount());
                    }
                    startActivityForResult(intent, 4);
                }
                break;
            // Code needs no further input, so like default it is applied here, but behind the
            // fast-click guard.
            case R.id.ll_alarm_code:
                FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","闹钟关闭方法选择","code");
                FacebookLogger.getInstance(getContext()).logEvent("alarm clock edit page","select code ring");
                if(!AlarmUtils.isFastClick()) {
                    FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","输入验证码","点击");
                    methodIcon.setVisibility(View.VISIBLE);
                    mathValueLayout.setVisibility(View.VISIBLE);
                    alarmClock.setMethod("alarm_code");
                    methodText.setText(getString(R.string.verificaion_code));
                    methodIcon.setImageResource(R.drawable.icon_captcha_blue);
                    methodValueText.setVisibility(View.INVISIBLE);
                    updateMethodUi(alarmClock);
                    collapseMethodList();
                }
                break;
            case R.id.ll_alarm_date:
                FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","闹钟时间","点击");
                showTimePickerDialog();
                break;
            // Passes the current ring and pager position so the picker can open on the current
            // choice; request type 0 is sent as an extra to RingSelectActivity.
            case R.id.ring_llyt:
                if(!AlarmUtils.isFastClick()) {
                    Intent intent = new Intent(getActivity(), RingSelectActivity.class);
                    intent.putExtra("ring_name", alarmClock.getRingName());
                    intent.putExtra("ring_url", alarmClock.getRingUrl());
                    intent.putExtra("ring_pager_position", alarmClock.getRingPager());
                    intent.putExtra("ring_request_type", 0);
                    startActivityForResult(intent, RING_REQUEST_CODE);
                    FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","铃声选择","点击");
                }
                break;
            case R.id.nap_llyt:
                // Request code 2 is handled by case 2 in onActivityResult.
                if(!AlarmUtils.isFastClick()) {
                    Intent intent = new Intent(getActivity(), NapEditActivity.class);
                    intent.putExtra("nap_interval", alarmClock.getNapInterval());
                    intent.putExtra("nap_times", alarmClock.getNapTimes());
                    startActivityForResult(intent, 2);
                }
                break;
            // Opens the ringing screen with the alarm as edited so far, including unsaved changes.
            case R.id.ll_alarm_preview:
                FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","闹钟预览","点击");
                FacebookLogger.getInstance(getContext()).logEvent("alarm clock edit page","preview click");
                openRingPreview(alarmClock);
                break;
            // Deleting returns the alarm with a delete flag instead of removing anything here; the
            // caller acts on the result.
            case R.id.ll_alarm_delete:
            FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","闹钟删除","点击");
            deleteAlarm();
            break;
            // Logs the final settings, saves the time as the next default, returns the edited
            // alarm as RESULT_OK and closes the editor.
            case R.id.ll_action_accept:
                if(isNewAlarm){
                    FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","创建新闹钟");
                }
                // getRingUrl() is called directly, so this relies on the alarm having a non-null
                // ring URL, which setupRing provides for new alarms.
                if(alarmClock.getRingUrl().equals("default_ring_url")){
                    FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","默认铃声");
                }
                FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","重复天数",alarmClock.getRepeat());
                FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","设置闹钟时间",alarmClock.getHour()+":"+alarmClock.getMinute());
                if(alarmClock.isNap()){
                    FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","小睡开关","开");
                }else {
                    FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","小睡开关","关");
                }
                if(alarmClock.isVibrate()){
                    FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","震动开关","开");
                }else {
                    FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","震动开关","关");
                }
                // Stores this alarm's hour and minute in preferences as the default time.
                saveDefaultTime();
                Intent intent = new Intent();
                intent.putExtra("alarm_clock", alarmClock);
                getActivity().setResult(Activity.RESULT_OK, intent);
                exitEditor();
                break;
        }
    }

    /**
     * Builds a RESULT_OK result carrying the alarm, is_delete_alarm set to true, and the position
     * received in onCreate, then closes the editor.
     */
    private void deleteAlarm() {
        Intent data=new Intent();
        data.putExtra("alarm_clock", alarmClock);
        data.putExtra("is_delete_alarm", true);
        data.putExtra("edit_alarm_position", editPosition);
        getActivity().setResult(Activity.RESULT_OK,data);
        exitEditor();
    }

    /**
     * Opens the method list: marks it expanded, toggles the layout, hides the summary icon and
     * value with animations, resets all four rows to transparent and then highlights the row of
     * the current method.
     */
    private void expandMethodList() {
        methodLayoutExpanded=true;
        // toggle() flips the layout's state, so this only opens it when it is currently closed;
        // collapseMethodList relies on the same pairing.
        expandLayout.toggle();
        FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","多功叫醒展开");
        AnimationUtil.zoomOut(methodIcon);
        AnimationUtil.zoomOut(mathValueLayout);
        AnimationUtil.collapse(getActivity(),mathValueLayout);
        methodArrow.setRotation(180);
        // All rows are reset to transparent first so that only the row picked by highlightMethod
        // below keeps the pressed color.
        defaultLayout.setVisibility(View.VISIBLE);
        defaultLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        shakeLayout.setVisibility(View.VISIBLE);
        shakeLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        mathLayout.setVisibility(View.VISIBLE);
        mathLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        codeLayout.setVisibility(View.VISIBLE);
        codeLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        //点亮当前模式
        String method = alarmClock.getMethod();
        if("alarm_shake".equals(method)){
            highlightMethod(1);
        }else if("alarm_math".equals(method)){
            highlightMethod(2);
        }else if("alarm_default".equals(method)){
            highlightMethod(0);
        }else{
            highlightMethod(3);
        }
    }

    /**
     * Starts the ringing screen for the given alarm with open type 2; the flags are added so the
     * start works from this context and clears any instance already above it in the task.
     */
    private void openRingPreview(AlarmClock clock) {
        Intent intent = new Intent(getContext(), AlarmRingActivity.class);
        intent.putExtra("alarm_ring_open_type", 2);
        FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","打开铃声预览","点击");

        intent.putExtra("alarm_clock", clock);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }

    /**
     * Writes the alarm's hour and minute under default_alarm_hour and default_alarm_minute with
     * apply(), which saves asynchronously.
     */
    private void saveDefaultTime() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("default_alarm_hour", alarmClock.getHour());
        editor.putInt("default_alarm_minute", alarmClock.getMinute());
        editor.apply();
    }

    /**
     * Finishes the host activity, cancels the countdown timer if one exists, and swaps the exit
     * animation for a slide out of the bottom.
     */
    private void exitEditor() {
        getActivity().finish();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Called after finish() so the host activity closes with the move_out_bottom animation.
        getActivity().overridePendingTransition(0, R.anim.move_out_bottom);
    }

    /**
     * Applies results from the four child screens; cancelled or failed results are ignored, so the
     * alarm keeps its previous values.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
        switch (requestCode) {
                // Takes the chosen ring's name, URL and pager position, defaulting the position to
                // 0, and updates both the alarm and the visible ring description.
                case RING_REQUEST_CODE:
                    //接收选择的铃声资源
                    String ringName = data.getStringExtra("ring_name");
                    String ringUrl = data.getStringExtra("ring_url");
                    int ringPager = data.getIntExtra("ring_pager_position", 0);
                    if("default_ring_url".equals(ringUrl)){
                        FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","默认铃声");
                    }

                    ringDescribe.setText(ringName);
                    alarmClock.setRingName(ringName);
                    alarmClock.setRingUrl(ringUrl);
                    alarmClock.setRingPager(ringPager);
                    break;
                // Nap results fall back to an interval of 10 and 3 repetitions when an extra is
                // missing.
                case 2:
                    int napInterval = data.getIntExtra("nap_interval", 10);
                    int napTimes = data.getIntExtra("nap_times", 3);
                    alarmClock.setNapInterval(napInterval);
                    alarmClock.setNapTimes(napTimes);
                    LogUtil.warn(TAG,"小睡间隔："+napInterval);
                    LogUtil.warn(TAG,"小睡次数："+napTimes);
                    break;
                // Only here does the method become shake, with the returned count defaulting to
                // 30; updateMethodUi then redraws the form for shake and the list closes.
                case 3:
                    FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","摇晃","点击");
                    int shakeCount = data.getIntExtra("alram_shake_count", 30);
                    FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","摇晃",""+shakeCount);
                    alarmClock.setShakeCount(shakeCount);
                    alarmClock.setMethod("alarm_shake");
                    methodText.setText(getString(R.string.shake));
                    methodIcon.setImageResource(R.drawable.icon_shake_blue);
                    setShakeCountText(shakeCount);
                    methodValueText.setVisibility(View.VISIBLE);
                    updateMethodUi(alarmClock);
                    collapseMethodList();
                    break;
                // Only here does the method become math, with the returned level defaulting to 3,
                // then the form is redrawn for math and the list closes.
                case 4:
                    FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","数学题","点击");
                    int mathLevel = data.getIntExtra("alram_math_level", 3);
                    FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","数学题",""+mathLevel);
                    alarmClock.setMathLevel(mathLevel);
                    alarmClock.setMethod("alarm_math");
                    methodText.setText(getString(R.string.math_problem));
                    methodIcon.setImageResource(R.drawable.icon_calculate_blue);
                    setMathLevelText(mathLevel);
                    methodValueText.setVisibility(View.VISIBLE);
                    updateMethodUi(alarmClock);
                    collapseMethodList();
                    break;
            }

        }

    }

    /**
     * Levels 1 to 4 map to the easiest to hard labels; any other level leaves the value text
     * unchanged.
     */
    private void setMathLevelText(int mathLevel) {
        switch(mathLevel){
            case 1:methodValueText.setText(R.string.easiest);break;
            case 2:methodValueText.setText(R.string.easy);break;
            case 3:methodValueText.setText(R.string.normal);break;
            case 4:methodValueText.setText(R.string.hard);break;
        }
    }

    /**
     * Only multiples of 10 from 10 to 100 have labels; any other count leaves the value text
     * unchanged.
     */
    private void setShakeCountText(int shakeCount) {
        switch (shakeCount){
            case 10:methodValueText.setText(R.string.times_10);break;
            case 20:methodValueText.setText(R.string.times_20);break;
            case 30:methodValueText.setText(R.string.times_30);break;
            case 40:methodValueText.setText(R.string.times_40);break;
            case 50:methodValueText.setText(R.string.times_50);break;
            case 60:methodValueText.setText(R.string.times_60);break;
            case 70:methodValueText.setText(R.string.times_70);break;
            case 80:methodValueText.setText(R.string.times_80);break;
            case 90:methodValueText.setText(R.string.times_90);break;
            case 100:methodValueText.setText(R.string.times_100);break;
        }
    }

    /**
     * Closes the method list: clears the flag, points the arrow back, toggles the layout and
     * brings back the summary value and icon with animations.
     */
    private void collapseMethodList() {
        methodLayoutExpanded=false;
        methodArrow.setRotation(0);
        // Like the expand path, this toggle assumes the layout is currently open.
        expandLayout.toggle();
        AnimationUtil.expand(getActivity(), mathValueLayout);
        AnimationUtil.zoomIn(mathValueLayout);
        AnimationUtil.zoomIn(methodIcon);

    }

    // 0 default, 1 shake, 2 math, 3 code
    private void highlightMethod(int alarmMethod) {
        // Indexes 0 to 3 stand for default, shake, math and code; only the chosen row gets its
        // arrow and the pressed color, and any other index changes nothing.
        switch (alarmMethod){
            case 0:
                defaultArrow.setVisibility(View.VISIBLE);
                shakeArrow.setVisibility(View.INVISIBLE);
                mathArrow.setVisibility(View.INVISIBLE);
                codeArrow.setVisibility(View.INVISIBLE);
                defaultLayout.setBackgroundColor(getResources().getColor(R.color.alarm_mothed_press_color));
                break;
            case 1:
                defaultArrow.setVisibility(View.INVISIBLE);
                shakeArrow.setVisibility(View.VISIBLE);
                mathArrow.setVisibility(View.INVISIBLE);
                codeArrow.setVisibility(View.INVISIBLE);
                shakeLayout.setBackgroundColor(getResources().getColor(R.color.alarm_mothed_press_color));
                break;
            case 2:
                defaultArrow.setVisibility(View.INVISIBLE);
                shakeArrow.setVisibility(View.INVISIBLE);
                mathArrow.setVisibility(View.VISIBLE);
                codeArrow.setVisibility(View.INVISIBLE);
                mathLayout.setBackgroundColor(getResources().getColor(R.color.alarm_mothed_press_color));
                break;
            case 3:
                defaultArrow.setVisibility(View.INVISIBLE);
                shakeArrow.setVisibility(View.INVISIBLE);
                mathArrow.setVisibility(View.INVISIBLE);
                codeArrow.setVisibility(View.VISIBLE);
                codeLayout.setBackgroundColor(getResources().getColor(R.color.alarm_mothed_press_color));
                break;
        }
    }
    /**
     * Converts a toggle slot (1 to 7) into the day it shows and adds or removes that day in
     * selectedWeeks, then refreshes the repeat text and countdown.
     */
    private void updateWeek(int day,boolean isChecked){
        // With week start 7, slot 1 (the first toggle) gives weekValues[0] = 7, so the first
        // toggle adds or removes day 7.
        int weekValue=weekValues[day-1];
        if(isChecked){
            selectedWeeks.put(weekValue,weekNames[weekValue-1]);
        }else{
            selectedWeeks.remove(weekValue);
        }
        updateRepeatText();
        updateCountdownText();
    }


    /**
     * Shared listener for the seven day toggles and the twelve method switches; the day toggles
     * pass their slot number, and each switch group acts the same whatever method owns it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.tog_btn_monday:
                updateWeek(1, isChecked);
                break;
            case R.id.tog_btn_tuesday:
                updateWeek(2,isChecked);
                break;
            case R.id.tog_btn_wednesday:
                updateWeek(3,isChecked);
                break;
            case R.id.tog_btn_thursday:
                updateWeek(4,isChecked);
                break;
            case R.id.tog_btn_friday:
                updateWeek(5,isChecked);
                break;
            case R.id.tog_btn_saturday:
                updateWeek(6,isChecked);
                break;
            case R.id.tog_btn_sunday:
                updateWeek(7,isChecked);
                break;
            // The four repeat switches share one behavior, since only one is visible at a time.
            case R.id.switch_repeat_def:
            case R.id.switch_repeat_shake:
            case R.id.switch_repeat_math:
            case R.id.switch_repeat_code:
                if(isChecked){
                    // Turning repeat on for a one-time alarm preselects days 1 to 5; if the alarm
                    // already has weeks they are kept and only the area opens.
                    if(alarmClock.getWeeks()==null) {
                        selectedWeeks.put(1, getString(R.string.one_h));
                        selectedWeeks.put(2, getString(R.string.two_h));
                        selectedWeeks.put(3,getString(R.string.three_h));
                        selectedWeeks.put(4, getString(R.string.four_h));
                        selectedWeeks.put(5, getString(R.string.five_h));
                        selectedWeeks.remove(6);
                        selectedWeeks.remove(7);
                        // By this point the day toggle listeners are attached, so each toggle this
                        // checks runs updateWeek, which updates selectedWeeks, sets the alarm's
                        // weeks to "1,2,3,4,5," and refreshes the countdown.
                        applyWeeks("1,2,3,4,5");
                    }
                    repeatExpandLayout.expand();
                }else{
                    // Turning repeat off empties selectedWeeks, so updateRepeatText below marks
                    // the alarm as one-time with null weeks.
                    selectedWeeks.remove(1);
                    selectedWeeks.remove(2);
                    selectedWeeks.remove(3);
                    selectedWeeks.remove(4);
                    selectedWeeks.remove(5);
                    selectedWeeks.remove(6);
                    selectedWeeks.remove(7);
                    updateRepeatText();
                    repeatExpandLayout.collapse();
                }
                break;
            // The four vibrate switches share one behavior; switching on also vibrates the device
            // once.
            case R.id.vibrate_btn_default:
            case R.id.vibrate_btn_shake:
            case R.id.vibrate_btn_math:
            case R.id.vibrate_btn_code:
                if(isChecked){
                    FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","振动开关","开关打开");
                    AlarmUtils.vibrateDevice(getActivity());
                    alarmClock.setVibrate(true);                }
                else {
                    FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","振动开关","开关关闭");
                    alarmClock.setVibrate(false);
                }
                break;
            // The four nap switches share one behavior and only set the alarm's nap flag.
            case R.id.nap_btn_default:
            case R.id.nap_btn_shake:
            case R.id.nap_btn_math:
            case R.id.nap_btn_code:
                if(isChecked){
                alarmClock.setNap(true);
                FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","小睡开关","打开");
                FacebookLogger.getInstance(getContext()).logEvent("alarm clock edit page", "nap is open");
            }else{
                alarmClock.setNap(false);
                FacebookLogger.getInstance(getContext()).logEvent("alarm clock edit page", "nap is close");
                FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","小睡开关","关闭");
            }
                break;

        }

    }

    /**
     * Derives the alarm's repeat label and weeks string from selectedWeeks: all seven days give
     * the every-day label, none gives the once label with null weeks, and anything else builds
     * both strings.
     */
    private void updateRepeatText(){
        // Seven days give the fixed string "1,2,3,4,5,6,7" with no trailing comma, unlike the
        // partial case below.
        if(selectedWeeks.size()==7){
            alarmClock.setRepeat(getString(R.string.every_day));
            alarmClock.setWeeks("1,2,3,4,5,6,7");
        }else
            if(selectedWeeks.size()==0){
                alarmClock.setRepeat(getResources().getString(R.string.repeat_once));
                alarmClock.setWeeks(null);
            }else{
            repeatBuilder.setLength(0);
            // The label lists days in on-screen slot order, so with week start 7 and days 1 and 7
            // selected, day 7's label comes first.
            for(int i=0;i<weekValues.length;i++){
                if(selectedWeeks.containsKey(weekValues[i])){
                    repeatBuilder.append(selectedWeeks.get(weekValues[i]))
                            .append(getResources().getString(R.string.caesura));
                }
            }
            // Drops the last character to remove the trailing separator, which assumes the caesura
            // string is one character long.
            repeatBuilder.setLength(repeatBuilder.length()-1);
            alarmClock.setRepeat(repeatBuilder.toString());
            repeatBuilder.setLength(0);
                // The weeks string is always in numeric day order with a trailing comma, for
                // example days 6, 1 and 3 give "1,3,6,"; applyWeeks parses this form back.
                if(selectedWeeks.containsKey(1)){
                    repeatBuilder.append("1,");
                }
                if(selectedWeeks.containsKey(2)){
                    repeatBuilder.append("2,");
                }
                if(selectedWeeks.containsKey(3)){
                    repeatBuilder.append("3,");
                }
                if(selectedWeeks.containsKey(4)){
                    repeatBuilder.append("4,");
                }
                if(selectedWeeks.containsKey(5)){
                    repeatBuilder.append("5,");
                }
                if(selectedWeeks.containsKey(6)){
                    repeatBuilder.append("6,");
                }
                if(selectedWeeks.containsKey(7)){
                    repeatBuilder.append("7,");
                }
                alarmClock.setWeeks(repeatBuilder.toString());
            FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","重复周期",repeatBuilder.toString());
            }
    }

    /**
     * Shows how long until the alarm next rings, from the alarm's hour, minute and weeks, in days,
     * hours and minutes, choosing a string that omits zero parts.
     */
    private void updateCountdownText(){
        long nextTriggerTime=AlarmUtils.getNextTriggerTime(alarmClock.getHour(),alarmClock.getMinute(),alarmClock.getWeeks());
        long now = System.currentTimeMillis();
        // Adding one minute before the parts are truncated rounds the display up; a trigger 59
        // seconds away gives 119000 ms and shows 1 minute instead of 0.
        long timeLeft = nextTriggerTime - now + 60 * 1000;
        // Example: a trigger 1 day, 2 hours, 30 minutes and 20 seconds away becomes 1d 2h 31m 20s
        // after the added minute, so days 1, hours 2, minutes 31, shown with the day-hour-minute
        // string.
        long daysLeft = timeLeft / (1000 * 60 * 60 * 24);
        long hoursLeft = (timeLeft - daysLeft * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutesLeft = (timeLeft - daysLeft * (1000 * 60 * 60 * 24) - hoursLeft * (1000 * 60 * 60)) / (1000 * 60);
        // With at least one day left, the day-only string is used only when hours and minutes are
        // both zero.
        if(daysLeft>0){//离下次响铃时间的天数大于0天，过程中需要判断小时和分钟是否为0
            if((hoursLeft==0)&&(minutesLeft==0)){
                String countDownString = getString(R.string.countdown_day);
                countdownText.setText(String.format(countDownString, daysLeft));
            }else{
                String countDownString = getString(R.string.countdown_day_hour_minute);
                countdownText.setText(String.format(countDownString, daysLeft, hoursLeft, minutesLeft));
            }

        }else {
            // Under a day with hours left, the minutes part is shown only when it is non-zero.
            if (hoursLeft > 0) {//离下次响铃时间的天数等于0天，但是小时大于0，需要判断分钟是否为0
                if(minutesLeft!=0){
                    String countDownString = getResources().getString(R.string.countdown_hour_minute);
                    countdownText.setText(String.format(countDownString, hoursLeft, minutesLeft));
                }else{
                    String countDownString = getResources().getString(R.string.countdown_hour);
                    countdownText.setText(String.format(countDownString, hoursLeft));
                }
            } else {
                // Under an hour, the minute count is shown; if the minutes also come out as zero,
                // the day string is shown with 1.
                if(minutesLeft!=0){
                    String countDownString = getString(R.string.countdown_minute);
                    countdownText.setText(String.format(countDownString, minutesLeft));

                }else{
                    String countDownString = getString(R.string.countdown_day);
                    countdownText.setText(String.format(countDownString, 1));
                }
            }
        }
    }
    /**
     * Opens a dialog holding a time picker loaded with the alarm's time; the alarm is changed only
     * when the confirm button is pressed, and cancel discards the picker's value.
     */
    public void showTimePickerDialog(){
        FirebaseTracker.getInstance(getActivity()).logEvent("编辑页面","修改时间");
        AppCompatDialog dialog=new AppCompatDialog(getActivity(),R.style.dialog);
        View view = View.inflate(getContext(), R.layout.alarm_edit_timepicker_dialog_layout, null);
        TimePicker timePicker= (TimePicker) view.findViewById(R.id.alarm_edit_change_time_picker);
        // setupTimePicker already loads the alarm's hour and minute, so the next two calls set the
        // same values again.
        setupTimePicker(timePicker);
        timePicker .setCurrentHour(alarmClock.getHour());
        timePicker .setCurrentMinute(alarmClock.getMinute());
        Button sureBtn = (Button) view.findViewById(R.id.sure_btn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the picker directly at confirm time, then refreshes the time label and
                // countdown so they match the new time before closing.
                alarmClock.setHour(timePicker.getCurrentHour());
                alarmClock.setMinute(timePicker.getCurrentMinute());
                updateTimeText(getActivity(),alarmClock,timeText,amPmText);
                updateCountdownText();
                dialog.cancel();
            }
        });
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setContentView(view);
        // The dialog width is set to 70 percent of the screen on the window attributes object, for
        // example 756 pixels on a 1080-pixel-wide screen, centered.
        int screenWidth = AlarmUtils.getScreenWidth();
        Window window = dialog.getWindow();
            if (window!=null){
                //获取对话框当前的参数值
                WindowManager.LayoutParams p = window.getAttributes();
                p.width = screenWidth * 7 / 10;
                p.gravity= Gravity.CENTER;
            }
        // Shown after the content view and window parameters are set.
        dialog.show();
    }
    /**
     * Writes the alarm time into the two labels: in 24-hour mode the AM/PM label is hidden and the
     * text comes from AlarmUtils.formatMinutesSeconds; otherwise the AM/PM label is shown and the
     * time uses a 12-hour clock.
     */
    private void updateTimeText(Context context,AlarmClock clock,TextView timeText,TextView amPmText) {
        if(DateFormat.is24HourFormat(context)){
            amPmText.setVisibility(View.GONE);
            timeText.setText(AlarmUtils.formatMinutesSeconds(clock.getHour(), clock.getMinute()));
        }else{
            amPmText.setVisibility(View.VISIBLE);
            // A Calendar set to the alarm's hour and minute yields the AM/PM flag; for example
            // hour 13 minute 5 gives PM and "01:05", and hour 0 gives AM and "12:00".
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, clock.getHour());
            calendar.set(Calendar.MINUTE, clock.getMinute());
            if(calendar.get(Calendar.AM_PM)==Calendar.AM){
                amPmText.setText(R.string.am);
            }else{
                amPmText.setText(R.string.pm);
            }
            // "hh" is the 1 to 12 hour with two digits, matching the separate AM/PM label.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
            timeText.setText(sdf.format(calendar.getTime()));
        }
    }
}
