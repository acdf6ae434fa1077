/*
 * Runs the screen shown when a sleep alarm fires, in one of two modes picked by the alarm bean's
 * isBedAlarm flag. Bed mode offers remind-later and sleep-now buttons and closes itself after five
 * minutes. Ring mode plays the ringtone at the bean's volume and shows the wallpaper, a banner ad
 * and a close button. A background thread checks the clock every second and posts minute changes
 * to a handler, which redraws the time on the main thread. AlarmStatus.state counts live ring
 * screens: onCreate raises it, and onDestroy lowers it, restores the media volume, releases the
 * wake lock and stops the thread.
 */
package com.teltator.alarmclock.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.Event.RingVolumeKeyEvent;
import com.teltator.alarmclock.bean.SleepAlarmClockBean;
import com.teltator.alarmclock.view.progress.CBProgressBar;

import app.alarm.AdHelper;
import app.alarm.AlarmStatus;
import app.alarm.WakeLockUtil;
import app.alarm.AlarmAudioPlayer;
import app.alarm.FirebaseTracker;
import app.alarm.LogUtil;
import app.alarm.AlarmUtils;
import app.alarm.InstanceHolder;
import app.alarm.ScreenLockManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 就寝响铃界面
 * ↖(^ω^)↗
 */

public class SleepAlarmRingActivity extends BaseActivitySimple implements View.OnClickListener
{
    /**
     * Assigned only in startRingtone, so it stays null in bed mode and onDestroy then skips
     * restoring the volume.
     */
    private AudioManager audioManager;
    // 响铃前的媒体音量，退出时恢复
    private int savedVolume;
    // 控件
    private TextView dateView, amPmView;
    /**
     * These two layouts are shown as alternatives: bed mode shows bedLayout and hides timeLayout
     * and the wallpaper, and ring mode does the reverse.
     */
    private LinearLayout bedLayout, timeLayout;
    private ImageView hornView;
    private ImageView wallpaperView;
    /**
     * Read from the "sleep_alarm_clock" intent extra; its isBedAlarm value decides which mode
     * initViews shows.
     */
    private SleepAlarmClockBean alarmBean;
    private SharedPreferences prefs;
    // 就寝提醒倒计时
    private CountDownTimer sleepCountDown;
    private NotificationManagerCompat notificationManager;
    // 时间进程
    private CBProgressBar progressBar;
    /**
     * Created in onCreate before initViews starts TimeUpdateTask, because that thread calls
     * handler.obtainMessage on every minute change.
     */
    private RingHandler handler;
    /**
     * Volatile so the worker thread sees the false written by onDestroy on the main thread; the
     * loop then ends after its current one-second sleep.
     */
    private volatile boolean running = true;
    // 上一次的时间
    private String lastTime = "";
    /**
     * Only counted and logged by the time thread.
     */
    private int elapsedSeconds = 0;
    // 循环响铃
    private boolean loopRing = true;
    FrameLayout.LayoutParams adLayoutParams;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with WakeLockUtil.release in onDestroy.
        WakeLockUtil.acquire(this);
        // 界面相关设定
        Window win = getWindow();
        // Lets the window appear over the keyguard, turn the screen on, and keep it on while the
        // screen is visible.
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        setContentView(R.layout.activity_sleep_alarm_ring);
        FirebaseTracker.getInstance(this).logEvent("就寝响铃页面", "页面浏览");
        // Together with the empty onBackPressed, this leaves the buttons or the countdown as the
        // only ways out.
        setFinishOnTouchOutside(false);
        // 获得上一个Activity传来的实例
        alarmBean = this.getIntent().getParcelableExtra("sleep_alarm_clock");
        // 找到控件
        wallpaperView = (ImageView) findViewById(R.id.iv_wallpaper);
        timeLayout = (LinearLayout) findViewById(R.id.ll_show_time);
        // 获得SharedPreference
        prefs = getSharedPreferences("extra_weac_shared_preferences_file",
                Context.MODE_PRIVATE);
        // With two overlapping ring screens, state reaches 2; the first to close sees 2 and keeps
        // the shared player running, and the last sees 1 and stops it.
        AlarmStatus.state++;
        notificationManager = NotificationManagerCompat.from(this);
        // handler
        handler = new RingHandler(this);
        // 初始化控件
        initViews();
    }


    // 初始化控件
    private void initViews() {
        progressBar = (CBProgressBar) findViewById(R.id.circle_progress);
        dateView = (TextView) findViewById(R.id.tv_alarm_date);
        amPmView = (TextView) findViewById(R.id.tv_alarm_date_apm);
        // 初始化时间
        updateTimeDisplay(dateView, amPmView, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE));
        // Seeds the comparison value so the thread does not post a message until the text would
        // change.
        lastTime = dateView.getText().toString();
        // 喇叭按钮
        hornView = (ImageView) findViewById(R.id.iv_horn);
        hornView.setOnClickListener(this);
        // 就寝相关控件
        bedLayout = (LinearLayout) findViewById(R.id.ll_bed);
        // 启动时间更新线程
        new Thread(new TimeUpdateTask()).start();
        // 初始化控件是否显示以及数据设定
        if (alarmBean.isBedAlarm()) {
            showBedMode();
        } else {
            showRingMode();
            // The default view is made visible only in ring mode.
            findViewById(R.id.view_default).setVisibility(View.VISIBLE);
        }
    }

    // 显示就寝模式
    private void showBedMode() {
        // logEvent
        FirebaseTracker.getInstance(this).logEvent("睡寝功能", "提醒睡觉弹窗");
        wallpaperView.setVisibility(View.GONE);
        timeLayout.setVisibility(View.GONE);
        // 设置就寝模式的View
        bedLayout.setVisibility(View.VISIBLE);
        Button remindLaterBtn = (Button) findViewById(R.id.btn_remind_later);
        remindLaterBtn.setOnClickListener(this);
        Button sleepNowBtn = (Button) findViewById(R.id.btn_slepp_now);
        sleepNowBtn.setOnClickListener(this);
        // 五分钟的倒计时 倒计时结束自动关闭
        sleepCountDown = new CountDownTimer(300000L, 300000L) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            // Total and interval are both 300000 ms, so onTick does nothing and this runs once,
            // five minutes after the bed prompt appears.
            @Override
            public void onFinish() {
                finishAlarm();
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenLockManager.refresh();
    }

    // 显示响铃模式
    private void showRingMode() {
        // logEvent
        FirebaseTracker.getInstance(this).logEvent("睡寝功能", "响铃页面");
        // Ring mode hides the bed prompt, starts the sound before building the rest of the screen,
        // and hides the progress bar and horn button.
        bedLayout.setVisibility(View.GONE);
        // 开启铃声
        startRingtone();
        // 设定为铃声的时候才显示的界面们
        wallpaperView.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.VISIBLE);
        // 加载锁屏界面的壁纸
        ViewGroup frameLayout = (ViewGroup) findViewById(R.id.fl_alarm_math_ringing);
        // The path is null when no wallpaper has been saved, and it is passed on unchanged.
        String path = prefs.getString("wallpaper_path", null);
        // 给ImageView加载图片
        AlarmUtils.loadLockScreenWallpaper(frameLayout, wallpaperView, this, path, getResources().getColor(R.color.black_trans40));
        // 可以点停止闹钟
        Button closeBtn = (Button) findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(this);
        // 加入广告
        FrameLayout adSpace = (FrameLayout) findViewById(R.id.fl_ad);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        // A weight of 1.0 lets the ad space take the leftover height; setMargins works in pixels,
        // so the bottom gap is 40 px.
        layoutParams.setMargins(0, 0, 0, 40);
        adSpace.setLayoutParams(layoutParams);
        AlarmUtils.showBannerAd(this, 4, adSpace, adLayoutParams, "SleepAlarmRing");
        // 隐藏进度条和喇叭按钮
        hornView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_remind_later:
                // logEvent
                FirebaseTracker.getInstance(this).logEvent("就寝响铃页面", "稍后提醒", "点击");
                // 先获取睡觉提醒时间(睡觉准备时长)，循环第几次 给出下次响铃时间
                long bedTime = alarmBean.getBedTime();
                // bedTimeReminder is in minutes and is multiplied by the incremented repeat index.
                // After a reset to -1 the first press gives index 0, so alarmMillis equals the bed
                // time; the next gives index 1, so a 10-minute reminder adds 600000 ms.
                int bedTimeReminder = alarmBean.getBedTimeReminder();
                Calendar calendar = AlarmUtils.timeToCalendar((int) bedTime);
                AlarmStatus.currentIndex++;
                long alarmMillis = calendar.getTimeInMillis() + (bedTimeReminder * 60 * 1000 * AlarmStatus.currentIndex);
                // When the bed time is later than the wake time, one day in milliseconds is added
                // to the wake time, so the cutoff falls on the next morning.
                Calendar wakeTime = alarmBean.getBedTime() > alarmBean.getWakeTime() ? AlarmUtils.timeToCalendar((int) (alarmBean.getWakeTime() + DateUtils.DAY_IN_MILLIS)) : AlarmUtils.timeToCalendar((int) alarmBean.getWakeTime());
                // 如果设定的闹铃比起床时间都要晚了 就不予设定闹钟了
                if (alarmMillis >= wakeTime.getTimeInMillis()) {
                    // 重置提醒次数
                    AlarmStatus.currentIndex = -1;
                    // Past the cutoff, the repeat counter is reset and nothing is scheduled;
                    // alarmMillis is used only for this check.
                    finish();
                } else {
                    // scheduleSleepAlarm receives the bean, not alarmMillis; both branches close
                    // the screen.
                    AlarmUtils.scheduleSleepAlarm(SleepAlarmRingActivity.this, alarmBean);
                    // 多次响铃
                    finish();
                }
                break;
            case R.id.btn_slepp_now:
                // logEvent
                FirebaseTracker.getInstance(this).logEvent("就寝响铃页面", "现在就睡", "点击");
                // 重置提醒次数
                AlarmStatus.currentIndex = -1;
                AlarmUtils.scheduleSleepAlarm(this, alarmBean);
                // 走入计时界面
                Intent timingIntent = new Intent(SleepAlarmRingActivity.this, SleepTimingActivity.class);
                // Extra "enter_type" is 1 for entry from this screen.
                timingIntent.putExtra("enter_type", 1);
                startActivity(timingIntent);
                finish();
                break;
            case R.id.btn_close:
                FirebaseTracker.getInstance(this).logEvent("就寝响铃页面", "关闭点击");
                // The close button ends the alarm through the same path as the bed-mode timeout.
                finishAlarm();
                break;
        }
    }

    /**
     * Empty body: the back key does nothing here.
     */
    @Override
    public void onBackPressed() {

    }

    // 更新时间控件们
    private void updateTimeDisplay(TextView dateView, TextView amPmView, int hour, int minute) {
        // 是否24小时制
        if (this != null) {
            // In 24-hour format the AM/PM view is hidden but keeps its space, and hour and minute
            // go straight to formatMinutesSeconds.
            if (DateFormat.is24HourFormat(this)) {
                amPmView.setVisibility(View.INVISIBLE);
                dateView.setText(AlarmUtils.formatMinutesSeconds(hour, minute));
            } else {
                amPmView.setVisibility(View.VISIBLE);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                // A Calendar is set to the given hour so AM_PM can be read; 14:05 gives PM, and
                // "hh:mm" then formats it as "02:05".
                if (calendar.get(Calendar.AM_PM) == Calendar.AM) amPmView.setText(R.string.am);
                else amPmView.setText(R.string.pm);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm");
                dateView.setText(simpleDateFormat.format(calendar.getTime()));
            }
        }
    }

    @Override
    public void onDestroy() {
        // 停止倒计时
        if (sleepCountDown != null) {
            // Cancelling stops the five-minute timer from calling finishAlarm on a screen that is
            // being destroyed.
            sleepCountDown.cancel();
        }
        // 停止媒体播放
        if (AlarmStatus.state <= 1) {
            AlarmAudioPlayer.getInstance(this).stop();
        }

        AlarmStatus.state--;

        // 移除handler
        if (handler != null) {
            // Drops any queued time message so none is handled after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        // 释放WakeLock
        WakeLockUtil.release();
        // 与音量键有关
        InstanceHolder.getInstance().post(new RingVolumeKeyEvent());
        // 赋值false以结束时间线程
        running = false;
        // 归还音量
        if (audioManager != null) {
            // Puts back the volume saved in startRingtone before it applied the bean's volume.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }
        super.onDestroy();
    }

    // 结束响铃并关闭界面
    private void finishAlarm() {
        // The interstitial is shown when the "full_open_ring_finish" config is "1", and "1" is
        // also its default.
        if (AdHelper.getInstance(this).getConfig("full_open_ring_finish", "1").equals("1"))
            AdHelper.getInstance(this).showInterstitial("就寝响铃结束");
        Intent intent = new Intent(this, AlarmCloseAfterActivity.class);
        startActivity(intent);
        finish();
        // Called after finish so that no transition animation plays between this screen and the
        // follow-up screen.
        overridePendingTransition(0, 0);
    }

    // 开启铃声
    private void startRingtone() {
        // Taken only in ring mode, on top of the wake lock from onCreate.
        WakeLockUtil.acquireScreenOn(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // 记录原来的媒体音量
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // 查看有没有要求外放
        if (prefs.getBoolean("alarm_headest_outside", false)) {
            // Routes the sound to the speaker only when the saved preference asks for it.
            audioManager.setSpeakerphoneOn(true);
        }
        if (alarmBean != null) {
            // The bean's volume replaces the media stream volume; flag 0 shows no volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, alarmBean.getVolume(), 0);
            // 如果铃声是未指定
            if (alarmBean.getRingUrl().equals("default_ring_url") || TextUtils.isEmpty(alarmBean.getRingUrl())) {
                // An empty URL or the "default_ring_url" marker plays the bundled default
                // ringtone.
                if (loopRing)
                    // 如果要求无限循环
                    AlarmAudioPlayer.getInstance(this).playRaw(R.raw.ring_weac_alarm_clock_default, true, true);
                else
                    AlarmAudioPlayer.getInstance(this).playRaw(R.raw.ring_weac_alarm_clock_default, true, false);
                // 如果是NO_RING就震动
            } else if (alarmBean.getRingUrl().equals("no_ring_url")) {
                // 如果要求无限循环 就开始震动
                if (loopRing) {
                    // The "no_ring_url" marker stops any playing sound first, then vibrates
                    // instead.
                    AlarmAudioPlayer.getInstance(this).stop();
                    AlarmAudioPlayer.getInstance(this).startVibration();
                } else AlarmAudioPlayer.getInstance(this).stop();
            } else {
                // 如果指定了特定的铃声URL
                if (loopRing)
                    AlarmAudioPlayer.getInstance(this).playUri(alarmBean.getRingUrl(), true, true);
                else
                    AlarmAudioPlayer.getInstance(this).playUri(alarmBean.getRingUrl(), true, false);
            }
        } else {
            // 如果alarmBean为null 就播放默认铃声
            AlarmAudioPlayer.getInstance(this).playRaw(R.raw.ring_weac_alarm_clock_default, true, true);
        }
    }


    // 时间更新线程
    class TimeUpdateTask implements Runnable {
        /**
         * Each pass sleeps one second, then formats the current minute and posts it only when it
         * differs from lastTime.
         */
        public void run() {
            while (running) {
                // 每隔1秒
                LogUtil.info("SleepAlarmRingActivity", "TimeUpdateThread(已启动时间): " + elapsedSeconds);
                try {
                    // An interrupt or a NullPointerException is logged and the loop goes on while
                    // running is true.
                    Thread.sleep(1000);
                    elapsedSeconds++;
                    // 几点几分
                    String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(System.currentTimeMillis());
                    // 不一样才显示出来
                    if (!lastTime.equals(time)) {
                        // Message code 1 carries the new HH:mm string.
                        Message msg = handler.obtainMessage(1, time);
                        handler.sendMessage(msg);
                    }

                } catch (InterruptedException | NullPointerException e) {
                    LogUtil.debug("SleepAlarmRingActivity", "run方法出现错误：" + e.toString());
                }
            }

        }
    }

    // 更新时间显示的handler
    class RingHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep the activity reachable.
         */
        private WeakReference<SleepAlarmRingActivity> activityRef;

        public RingHandler(SleepAlarmRingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SleepAlarmRingActivity activity = activityRef.get();
            switch (msg.what) {
                case 1:
                    // Storing the posted string stops the thread from posting again until the
                    // minute changes.
                    activity.lastTime = msg.obj.toString();
                    // The shown time is rebuilt from a fresh Calendar, not from msg.obj.
                    updateTimeDisplay(activity.dateView, activity.amPmView, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE));
                    break;
            }
        }
    }

}
