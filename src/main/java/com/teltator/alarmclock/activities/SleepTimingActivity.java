/*
 * Shows a full-screen bedside clock driven by clockUpdater, which onCreate posts to a Handler that
 * reruns it every 500 ms. Each run redraws time, date and next alarm, fades the side controls
 * after 5 s without touch, drops the wake lock after an hour and counts down the sleep music. A
 * touch resets lastTouchTime and shows the controls, a double tap toggles the torch, and vertical
 * drags on the right half step window brightness. The sleep-music screen answers through
 * onActivityResult, which starts or stops playback and shares savedVolume with restoreVolume.
 * onDestroy turns off the torch, audio, loop, wake lock and camera and restores the volume.
 */
package com.teltator.alarmclock.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.AlarmClock;

import app.alarm.AdHelper;
import app.alarm.AlarmAudioPlayer;
import app.alarm.AlarmStatus;
import app.alarm.AlarmUtils;
import app.alarm.AnimationUtil;
import app.alarm.FacebookLogger;
import app.alarm.FirebaseTracker;
import app.alarm.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 睡眠闹钟页面
 */
public class SleepTimingActivity extends Activity implements View.OnClickListener {
    /**
     * Clock block that animateScale resizes on rotation and that cycleColor invalidates after a
     * colour change.
     */
    private LinearLayout centerLayout;
    /**
     * clockTimeBg and secondBg sit behind the time and seconds and take the textColors88 shade,
     * while the other texts take the textColors shade.
     */
    private TextView mainClockTime, ampmText, secondText, monthText, weekText, alarmTimeText, alarmAmPmText, sleepText, clockTimeBg, secondBg;
    private ImageView colorIcon, alarmIcon, sleepIcon;
    private LinearLayout helpSleepLayout;
    /**
     * 动态广告相关
     */
    private FrameLayout orAdLayout, hoAdLayout;
    FrameLayout.LayoutParams adLayoutParams;

    /**
     * Read once in onCreate; onTouchEvent treats an x beyond half of it as the right half for
     * brightness drags.
     */
    private int screenWidth;
    // 触屏是时间点击
    private long lastTapTime;
    /**
     * Where the last ACTION_DOWN landed; every ACTION_MOVE measures deltaY from this point, not
     * from the previous move event.
     */
    private float touchDownY, touchDownX;
    /**
     * Both are in pixels and compared with deltaY in onTouchEvent, so at 0.5 almost any vertical
     * movement counts as a drag step.
     */
    final double swipeThreshold = 0.5; // 可根据实际情况调整灵敏度
    final double touchThreshold = 0.5; // 可根据实际情况调整灵敏度
    // 最后一次点击的时间
    private Calendar lastTouchTime, lockStartTime;

    private Context appContext;
    private SimpleDateFormat timeFormat;
    // 启动该界面的类型
    private int enterType;
    private PowerManager powerManager;
    /**
     * Screen-dim wake lock held between onResume and onPause; reference counting is off, so one
     * release undoes any number of acquires.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Built with the activity on the main thread, so posted runnables run there and may touch
     * views.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Only used below API 23: opened lazily when the torch is lit and released when it is turned
     * off or in onDestroy.
     */
    private Camera camera = null;
    /**
     * Index into all six parallel colour and icon arrays, so it must stay within 0–5; persisted
     * under select_color_index.
     */
    private int selectedColorIndex = 0;
    private boolean flashOff = true, isTestAlarmPlaying = false;
    /**
     * textColors, alarmIcons, colorIcons, sleepIcons and textColors88 are indexed together and
     * each has six entries; cycleColor wraps at textColors.length.
     */
    private int[] textColors = {R.color.white, R.color.bed_clock_text_color_1, R.color.bed_clock_text_color_2, R.color.bed_clock_text_color_3, R.color.bed_clock_text_color_4, R.color.bed_clock_text_color_5};
    // 闹钟图标 变色图标 助眠音乐图标
    private int[] alarmIcons = {R.drawable.icon_clock_alarm_01, R.drawable.icon_clock_alarm_02, R.drawable.icon_clock_alarm_03, R.drawable.icon_clock_alarm_04, R.drawable.icon_clock_alarm_05, R.drawable.icon_clock_alarm_06};
    private int[] colorIcons = {R.drawable.icon_color_01, R.drawable.icon_color_02, R.drawable.icon_color_03, R.drawable.icon_color_04, R.drawable.icon_color_05, R.drawable.icon_color_06};
    private int[] sleepIcons = {R.drawable.icon_sleep_01, R.drawable.icon_sleep_02, R.drawable.icon_sleep_03, R.drawable.icon_sleep_04, R.drawable.icon_sleep_05, R.drawable.icon_sleep_06};
    // 阴影
    private int[] textColors88 = {R.color.bed_clock_text_color_88_0, R.color.bed_clock_text_color_88_1, R.color.bed_clock_text_color_88_2, R.color.bed_clock_text_color_88_3, R.color.bed_clock_text_color_88_4, R.color.bed_clock_text_color_88_5};
    /**
     * Holds the colour index plus the sleep-music settings (sleep_timer, alarm_volume,
     * sleep_ring_name, sleep_ring_url) read when playback starts.
     */
    private SharedPreferences prefs;
    // 当5秒未操作时，时钟外的其他文字消失
    private boolean controlsVisible = true;
    /**
     * Next alarm from the latest tick; null when there is none, which keeps the alarm time text
     * hidden.
     */
    private AlarmClock alarmClock;
    /**
     * Each run reads the clock once and uses that single Calendar for the display and for every
     * elapsed-time check below.
     */
    private final Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            Calendar rightNow = Calendar.getInstance();
            int hours = rightNow.get(Calendar.HOUR_OF_DAY);
            int minutes = rightNow.get(Calendar.MINUTE);
            int second = rightNow.get(Calendar.SECOND);
            int month = rightNow.get(Calendar.MONTH) + 1;
            int day = rightNow.get(Calendar.DATE);
            /**
             * 屏幕相关
             */
            mainClockTime.setText(String.format("%02d:%02d", hours, minutes));
            AlarmUtils.setCalendarTimeText(getBaseContext(), rightNow, mainClockTime, ampmText);
            secondText.setText(String.format("%02d", second));
            secondText.invalidate();
            monthText.setText(String.format("%02d/%02d", month, day));
            weekText.setText(AlarmUtils.getShortWeekNameFromDate(rightNow.getTime()));
            // Refetched each tick, so a change to the alarms shows within half a second, but the
            // alarm text is only rewritten while the controls are visible.
            alarmClock = AlarmUtils.getNextAlarm();
            if (controlsVisible && alarmClock != null) {
                AlarmUtils.setAlarmTimeText(getBaseContext(), alarmClock, alarmTimeText, alarmAmPmText);
            }
            // The next run is queued here every time; removeCallbacks in onDestroy is what ends
            // the loop.
            uiHandler.postDelayed(this, 500);
            /**
             * 业务相关
             */
            // 设置界面自动回调
            if ((rightNow.getTimeInMillis() - lastTouchTime.getTimeInMillis()) > (5 * 1000)) {
                if (controlsVisible) {
                    setControlsVisible(false, alarmClock);
                }
            }
            // 唤醒和锁屏的控制
            if ((rightNow.getTimeInMillis() - lockStartTime.getTimeInMillis()) > (60 * 60 * 1000)) {
                if (wakeLock != null) {
                    wakeLock.release();
                }
            }
            // 助眠
            if (sleepTimerMinutes != -1) {
                // sleepTimerMinutes * 60 * 1000 is computed in int, so the arithmetic holds only
                // up to 35,791 minutes.
                if ((rightNow.getTimeInMillis() - sleepTimerStart.getTimeInMillis()) > (sleepTimerMinutes * 60 * 1000)) {
                    AlarmAudioPlayer.getInstance(appContext).stop();
                    restoreVolume();
                    sleepText.setText("");
                    sleepTimerMinutes = -1;
                    remainingSleepMillis = 0;
                } else {
                    remainingSleepMillis = (int) ((sleepTimerMinutes * 60 * 1000) - (rightNow.getTimeInMillis() - sleepTimerStart.getTimeInMillis()));
                    sleepText.setText(AlarmUtils.formatMillisToHourMinute(remainingSleepMillis));
                }
            }
        }
    };
    private CameraManager cameraManager = null;
    /**
     * Set by startSleepTimer; clockUpdater reads it only while sleepTimerMinutes is not -1.
     */
    private Calendar sleepTimerStart;
    /**
     * remainingSleepMillis is the countdown left and is sent to the settings screen as SLEEP_TIME.
     */
    private int sleepTimerMinutes = -1, remainingSleepMillis = 0;
    // The media volume the sleep music found; -1 while none is kept.
    private int savedVolume = -1;
    private boolean isTestAlarmSetClock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        FirebaseTracker.getInstance(this).logEvent("床头灯页面出现", "页面浏览");
        FacebookLogger.getInstance(this).logEvent("bed light pager", "pager browse");

        // 入场动画
        overridePendingTransition(R.anim.zoomin, 0);
        setContentView(R.layout.activity_sleep_timing);

        /**
         * 初始化基础变量
         */
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A screen-dim lock keeps the screen on, at least dimmed, while held; it is acquired in
        // onResume, not here.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "myLock");
        wakeLock.setReferenceCounted(false);

        // 屏幕宽度
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        timeFormat = new SimpleDateFormat("HH:mm:ss");

        // enter_type defaults to 0; a value of 1 skips the exit interstitial in onDestroy.
        enterType = getIntent().getIntExtra("enter_type", 0);
        // camera 初始化
        try {
            // Below this level cameraManager stays null; toggleFlashlight only uses it from API
            // 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                }
            }
        } catch (Exception e) {
            LogUtil.info("SleepTimingActivity", "get CameraManager failed");
        }


        /**
         * 初始化界面
         */
        centerLayout = (LinearLayout) findViewById(R.id.ll_center);
        mainClockTime = ((TextView) findViewById(R.id.main_clock_time));
        clockTimeBg = ((TextView) findViewById(R.id.main_clock_time_bg));
        ampmText = ((TextView) findViewById(R.id.tv_clock_am_or_pm));
        secondText = ((TextView) findViewById(R.id.tv_second));
        secondBg = ((TextView) findViewById(R.id.tv_second_bg));
        weekText = ((TextView) findViewById(R.id.tv_week));
        monthText = ((TextView) findViewById(R.id.tv_month));
        alarmIcon = (ImageView) findViewById(R.id.iv_alarm);
        alarmTimeText = ((TextView) findViewById(R.id.tv_alarm_time));
        alarmAmPmText = ((TextView) findViewById(R.id.tv_alarm_am_or_pm));
        colorIcon = (ImageView) findViewById(R.id.iv_color);
        colorIcon.setOnClickListener(this);
        helpSleepLayout = (LinearLayout) findViewById(R.id.ll_help_sleep);
        helpSleepLayout.setOnClickListener(this);
        sleepText = (TextView) findViewById(R.id.tv_sleep);
        sleepIcon = (ImageView) findViewById(R.id.iv_sleep);
        /**
         * 动态广告相关
         */
        orAdLayout = (FrameLayout) findViewById(R.id.fl_ad_or);
        hoAdLayout = (FrameLayout) findViewById(R.id.fl_ad_ho);
        // With native_open_bed_clock set to 1, both ad containers are filled at start;
        // onConfigurationChanged later keeps one visible per orientation.
        if ("1".equals(AdHelper.getInstance(this).getConfig("native_open_bed_clock", "0"))) {
            AlarmUtils.showBannerAd(this, 0, orAdLayout, adLayoutParams, "BedClock_OR");
            AlarmUtils.showBannerAd(this, 1, hoAdLayout, adLayoutParams, "BedClock_HO");
        } else {
            orAdLayout.setVisibility(View.GONE);
            hoAdLayout.setVisibility(View.GONE);
        }

        /**
         * 初始化Pref中存储的数据
         */
        prefs = getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_APPEND);
        selectedColorIndex = prefs.getInt("select_color_index", 0);
        applyColorScheme(selectedColorIndex);

        // 定时器
        uiHandler.post(clockUpdater);
        // The posted runnable runs only after onCreate returns, so both Calendars below are set
        // before clockUpdater first reads them.
        lockStartTime = Calendar.getInstance();
        lastTouchTime = Calendar.getInstance();
        // Paired with recordSleepStatistics(this, true) in onDestroy; AlarmStatus.isVibrating is
        // likewise set true here and false there.
        AlarmUtils.recordSleepStatistics(this, false);
        AlarmStatus.isVibrating = true;
    }

    // 适配沉浸式状态栏
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applied again on every focus gain so the window goes back to full screen with hidden
        // bars after losing focus.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * selectColor picks the same slot in every array: main texts get textColors, the two
     * background digits get textColors88, and each icon gets its matching drawable.
     */
    private void applyColorScheme(int selectColor) {
        // 闹钟视觉设置
        mainClockTime.setTextColor(getResources().getColor(textColors[selectColor]));
        clockTimeBg.setTextColor(getResources().getColor(textColors88[selectColor]));
        ampmText.setTextColor(getResources().getColor(textColors[selectColor]));
        secondText.setTextColor(getResources().getColor(textColors[selectColor]));
        secondBg.setTextColor(getResources().getColor(textColors88[selectColor]));
        weekText.setTextColor(getResources().getColor(textColors[selectColor]));
        alarmTimeText.setTextColor(getResources().getColor(textColors[selectColor]));
        alarmIcon.setImageResource(alarmIcons[selectColor]);
        alarmAmPmText.setTextColor(getResources().getColor(textColors[selectColor]));
        monthText.setTextColor(getResources().getColor(textColors[selectColor]));
        colorIcon.setImageResource(colorIcons[selectColor]);
        sleepText.setTextColor(getResources().getColor(textColors[selectColor]));
        sleepIcon.setImageResource(sleepIcons[selectColor]);
    }

    // 设置其余地方文字淡入淡出
    private void setControlsVisible(boolean visible, AlarmClock alarmClock) {
        if (visible) {
            if (alarmClock != null) {
                // 闹钟时间有闹钟的情况
                AnimationUtil.fade(alarmTimeText, false);
                if (DateFormat.is24HourFormat(this)) {
                    alarmAmPmText.setVisibility(View.INVISIBLE);
                } else {
                    AnimationUtil.fade(alarmAmPmText, false);
                }
            } else {
                // 闹钟时间无闹钟设置
                alarmTimeText.setVisibility(View.INVISIBLE);
                alarmAmPmText.setVisibility(View.INVISIBLE);
            }
            AnimationUtil.fade(alarmIcon, false);
            AnimationUtil.fade(monthText, false);
            AnimationUtil.fade(colorIcon, false);
            AnimationUtil.fade(sleepText, false);
            AnimationUtil.fade(sleepIcon, false);
            controlsVisible = true;
        } else {
            if (alarmClock != null) {
                AnimationUtil.fade(alarmTimeText, true);
                if (DateFormat.is24HourFormat(this)) {
                    alarmAmPmText.setVisibility(View.INVISIBLE);
                } else {
                    AnimationUtil.fade(alarmAmPmText, true);
                }
            } else {
                alarmTimeText.setVisibility(View.INVISIBLE);
                alarmAmPmText.setVisibility(View.INVISIBLE);
            }
            AnimationUtil.fade(alarmIcon, true);
            AnimationUtil.fade(monthText, true);
            AnimationUtil.fade(colorIcon, true);
            AnimationUtil.fade(sleepText, true);
            AnimationUtil.fade(sleepIcon, true);
            controlsVisible = false;
        }
    }

    /**
     * Acquiring here and releasing in onPause keeps the screen on only while this screen is in the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (wakeLock != null) {
            this.wakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) {
            this.wakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        // Torch, audio and volume are restored first; the loop is removed next, so no later tick
        // touches the views or the player.
        toggleFlashlight(true);
        AlarmAudioPlayer.getInstance(this).stop();
        restoreVolume();
        super.onDestroy();
        uiHandler.removeCallbacks(clockUpdater);
        if (wakeLock != null) {
            this.wakeLock.release();
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
        AlarmUtils.recordSleepStatistics(this, true);
        AlarmStatus.isVibrating = false;
        // 退出时广告页面处理
        if (enterType != 1 && AdHelper.getInstance(this).getConfig("full_open_bed_finish", "1").equals("1")) {
            AdHelper.getInstance(this).showInterstitial("ExitBedClock");
        }

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // While the controls are hidden, a click only brings them back and restarts the 5-second
        // idle timer.
        if (controlsVisible) {
            switch (viewId) {
                case R.id.iv_color:
                    FirebaseTracker.getInstance(this).logEvent("床头灯页面", "改变颜色", "点击");
                    FacebookLogger.getInstance(appContext).logEvent("bed light pager", "Change_color");
                    cycleColor(true);
                    break;
                case R.id.ll_help_sleep:
                    FirebaseTracker.getInstance(this).logEvent("床头灯页面", "打开助眠页面", "点击");
                    // The remaining countdown goes along as SLEEP_TIME; the answer comes back to
                    // onActivityResult under request code 2.
                    Intent playIntent = new Intent(this, HelpSleepSettingActivity.class);
                    playIntent.putExtra("SLEEP_TIME", remainingSleepMillis);
                    startActivityForResult(playIntent, 2);
                    break;
                default:
                    break;
            }
        } else {
            setControlsVisible(true, alarmClock);
            lastTouchTime = Calendar.getInstance();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            // Read before the branch: the start branch keeps it as the countdown length (20 if
            // unset), and the stop branch overwrites it with -1. A missing sleep_is_start extra
            // counts as a start.
            sleepTimerMinutes = prefs.getInt("sleep_timer", 20);
            if (data.getBooleanExtra("sleep_is_start", true)) {
                // 开始播放
                startSleepTimer();
                FirebaseTracker.getInstance(this).logEvent("床头灯页面", "开始播放");
            } else {
                // 停止播放
                FirebaseTracker.getInstance(this).logEvent("床头灯页面", "停止播放");
                AlarmAudioPlayer.getInstance(this).stop();
                restoreVolume();
                sleepText.setText("");
                sleepTimerMinutes = -1;
                remainingSleepMillis = 0;
            }
        }
    }

    /**
     * 开始播放助眠音乐
     */
    private void startSleepTimer() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // A start while the music already plays keeps the volume from before the first.
        if (savedVolume == -1) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        // alarm_volume, default 6, is set on the music stream with flags 0, so no volume panel is
        // shown.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prefs.getInt("alarm_volume", 6), 0);
        // 音频
        String sleepRingName = prefs.getString("sleep_ring_name", getString(R.string.campfire));
        String sleepRingUrl = prefs.getString("sleep_ring_url", AlarmUtils.getResourceUri(getApplication(), R.raw.bon_fire));
        // Two stored URLs act as markers. One plays the bundled default ring; the other stops
        // playback but still starts the countdown. Any other URL is played, falling back to the
        // bundled resource URI.
        switch (sleepRingUrl) {
            case "default_ring_url":
                AlarmAudioPlayer.getInstance(this).playRaw(R.raw.ring_weac_alarm_clock_default, false, false);
                break;
            case "no_ring_url":
                AlarmAudioPlayer.getInstance(this).stop();
                break;
            default:
                AlarmAudioPlayer.getInstance(this).playUri(sleepRingUrl, true, false);
                break;
        }
        // The countdown runs from here, and each new start restarts it from zero.
        sleepTimerStart = Calendar.getInstance();
    }

    /**
     * Puts back the media volume kept by startSleepTimer once the sleep music has stopped.
     */
    private void restoreVolume() {
        // Resetting to -1 makes later calls do nothing until startSleepTimer keeps a volume again;
        // it runs when the countdown ends, on stop from the settings screen and in onDestroy.
        if (savedVolume != -1) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            savedVolume = -1;
        }
    }


    /**
     * 点亮屏幕
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press reveals the controls and resets the idle clock before the gesture is
                // classified.
                if (!controlsVisible) {
                    setControlsVisible(true, alarmClock);
                }
                lastTouchTime = Calendar.getInstance();
                touchDownY = event.getY();
                touchDownX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                uiHandler.sendEmptyMessageDelayed(1, 5000);
                // Taps are timed with elapsedRealtime. Example: a lift at 1000 ms stores 1000; a
                // lift at 1300 ms is 300 ≤ 500 and toggles the torch without storing 1300, so the
                // next tap is still measured from 1000.
                long tapTime = SystemClock.elapsedRealtime();
                if (tapTime - lastTapTime <= 500) {
                    // flashOff true means the torch is off: switching it to false calls
                    // toggleFlashlight(false), which lights the torch.
                    if (flashOff) {
                        flashOff = false;
                        toggleFlashlight(flashOff);
                    } else {
                        flashOff = true;
                        toggleFlashlight(flashOff);
                    }
                } else {
                    lastTapTime = tapTime;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = event.getY();
                float currentX = event.getX();
                float deltaY = touchDownY - currentY;
                // 处理滑动事件
                if (currentX > screenWidth / 2) {
                    if (deltaY > touchThreshold) {
                        if (Math.abs(deltaY) > swipeThreshold) {
                            adjustBrightness(5);
                        }
                    }
                    if (deltaY < touchThreshold) {
                        if (Math.abs(deltaY) > swipeThreshold) {
                            adjustBrightness(-5);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * next true steps forward and wraps 5 to 0, false steps back and wraps 0 to 5; onClick only
     * passes true. The index is saved with apply and read back in onCreate.
     */
    private void cycleColor(boolean next) {

        if (next) {
            if (selectedColorIndex == textColors.length - 1) {
                selectedColorIndex = 0;
            } else {
                selectedColorIndex++;
            }
            applyColorScheme(selectedColorIndex);
            centerLayout.invalidate();
            prefs.edit().putInt("select_color_index", selectedColorIndex).apply();

        } else {
            if (selectedColorIndex == 0) {
                selectedColorIndex = textColors.length - 1;
            } else {
                selectedColorIndex--;
            }
            applyColorScheme(selectedColorIndex);
            centerLayout.invalidate();
            prefs.edit().putInt("select_color_index", selectedColorIndex).apply();
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            FirebaseTracker.getInstance(appContext).logEvent("床头灯页面", "竖屏");
            FacebookLogger.getInstance(appContext).logEvent("bed light pager", "Vertical_screen");
            animateScale(centerLayout, 1.5f, 1.0f, 1.5f, 1.0f);
            if ("1".equals(AdHelper.getInstance(this).getConfig("native_open_bed_clock", "0"))) {
                hoAdLayout.setVisibility(View.GONE);
                orAdLayout.setVisibility(View.VISIBLE);
                AlarmUtils.showBannerAd(this, 0, orAdLayout, adLayoutParams, "BedClock_OR");
            } else {
                orAdLayout.setVisibility(View.GONE);
                hoAdLayout.setVisibility(View.GONE);
            }
        } else {
            if ("1".equals(AdHelper.getInstance(this).getConfig("native_open_bed_clock", "0"))) {
                hoAdLayout.setVisibility(View.VISIBLE);
                orAdLayout.setVisibility(View.GONE);
                AlarmUtils.showBannerAd(this, 1, hoAdLayout, adLayoutParams, "BedClock_HO");
            } else {
                orAdLayout.setVisibility(View.GONE);
                hoAdLayout.setVisibility(View.GONE);
            }
            FirebaseTracker.getInstance(appContext).logEvent("床头灯页面", "横屏");
            FacebookLogger.getInstance(appContext).logEvent("bed light pager", "Cross_screen");
            animateScale(centerLayout, 1.0f, 1.5f, 1.0f, 1.5f);
        }
    }

    // 动画 缩放
    private void animateScale(View view, float fromX, float toX, float fromY, float toY) {
        // Pivots at 0.5 relative to the view scale it about its centre; a 10 ms duration with
        // fillAfter makes the new size appear at once and stay after the animation ends.
        ScaleAnimation scaleAnimation =
                new ScaleAnimation(fromX, toX, fromY, toY, ScaleAnimation.RELATIVE_TO_SELF,
                        0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(10);
        view.setAnimation(scaleAnimation);
        scaleAnimation.start();
    }

    // 调整屏幕亮度的方法
    public void adjustBrightness(float brightness) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Each step adds brightness/255, so ±5 moves about 0.0196, and the result is clamped to
        // 0.01–1.0. While screenBrightness still holds the default -1, the step starts from the
        // system brightness.
        if (layoutParams.screenBrightness < 0) {
            layoutParams.screenBrightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 255) / 255.0f;
        }
        layoutParams.screenBrightness += brightness / 255.0f; // 每次调整一定程度的亮度
        if (layoutParams.screenBrightness > 1.0f) {
            layoutParams.screenBrightness = 1.0f;
        } else if (layoutParams.screenBrightness < 0.01) {
            layoutParams.screenBrightness = 0.01f;
        }
        // screenBrightness applies to this window only; the system brightness setting is left
        // unchanged.
        getWindow().setAttributes(layoutParams);
    }


    /**
     * 打开和关闭手电筒
     */
    private void toggleFlashlight(boolean isClose) {
        // true turns the torch off. API 23 and up uses CameraManager torch mode, and on a failure
        // logs it and puts flashOff back; older versions drive a Camera preview in torch flash mode.
        if (isClose) {
            FirebaseTracker.getInstance(appContext).logEvent("床头灯页面", "手电筒", "关闭");
            FacebookLogger.getInstance(appContext).logEvent("bed light pager", "flash_light", "close");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // 23版本之后：使用CameraManager关闭闪光灯
                    cameraManager.setTorchMode("0", false);
                } catch (Exception e) {
                    e.printStackTrace();
                    // !isClose makes flashOff false after a failed close and true after a failed
                    // open, the value it held before onTouchEvent flipped it.
                    flashOff = !isClose;
                }
            } else if (camera != null) {
                // 23版本之前：使用Camera.stopPreview关闭闪光灯
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } else {
            FirebaseTracker.getInstance(appContext).logEvent("床头灯页面", "手电筒", "打开");
            FacebookLogger.getInstance(appContext).logEvent("bed light pager", "flash_light", "open");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // 23版本之后：使用CameraManager打开闪光灯
                    cameraManager.setTorchMode("0", true);
                } catch (Exception e) {
                    e.printStackTrace();
                    flashOff = !isClose;
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // 23版本之前：使用Camera.startPreview打开闪光灯
                PackageManager packageManager = getPackageManager();
                FeatureInfo[] featureInfos = packageManager.getSystemAvailableFeatures();
                // The torch is lit only when the device lists FEATURE_CAMERA_FLASH; the camera is
                // opened once and reused until a close releases it and sets it to null.
                for (FeatureInfo featureInfo : featureInfos) {
                    if (PackageManager.FEATURE_CAMERA_FLASH.equals(featureInfo.name)) {
                        if (null == camera) {
                            //noinspection deprecation
                            camera = Camera.open();
                        }
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(parameters);
                        camera.startPreview();
                    }
                }
            }
        }
    }

}
