package com.teltator.alarmclock.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.teltator.alarmclock.R;
import com.teltator.alarmclock.activities.CustomTimerEditActivity;
import com.teltator.alarmclock.activities.QuickTimerEditActivity;
import com.teltator.alarmclock.activities.TimerOnTimeActivity;
import com.teltator.alarmclock.bean.Event.ExitResetEvent;
import com.teltator.alarmclock.bean.Event.TimerOnTimeEvent;
import com.teltator.alarmclock.bean.Event.TimerStartEvent;
import com.teltator.alarmclock.bean.model.TimeModel;
import com.teltator.alarmclock.service.CountDownService;
import com.teltator.alarmclock.view.MyTimerView;

import app.alarm.AlarmUtils;
import app.alarm.InstanceHolder;

/**
 * 倒计时页面: picks a length (quick preset or custom), then starts, pauses, resumes and resets the
 * countdown. The state lives in the prefs MyTimerView writes ("countdown_time", "is_stop"), so it
 * outlives the page; the end itself is an AlarmManager alarm that opens TimerOnTimeActivity.
 */
public class TimeFragment extends LazyLoadFragment implements View.OnClickListener {

    /**
     * Quick preset lengths in minutes, by the index QuickTimerEditFragment returns:
     * 0 nap, 1 mash (face mask), 2 noodles, 3 running.
     */
    private static final int[] QUICK_TIMER_MINUTES = {20, 15, 3, 30};

    private static final int REQUEST_QUICK_TIMER = 1;
    private static final int REQUEST_CUSTOM_TIMER = 2;

    private SharedPreferences preferences;
    private MyTimerView timerView;
    private TextView timeText;
    private Button startButton;
    private Button pauseButton;
    private Button resetButton;
    private Button quickButton;
    private Button customButton;

    /**
     * The chosen length; until one is chosen, the first quick preset (the one
     * QuickTimerEditFragment shows selected).
     */
    private long timerLength = QUICK_TIMER_MINUTES[0] * 60 * 1000L;
    /**
     * Time left while paused or reset.
     */
    private long remainTime = timerLength;
    /**
     * End point on the elapsedRealtime clock while running.
     */
    private long endTime;
    private boolean running;
    private boolean paused;

    private Handler handler = new Handler();
    private CountDownService.CountDownBinder binder;

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            updateDisplay();
        }
    };

    /**
     * The service ticks on its own timer thread, so the display is updated on the main thread.
     */
    private CountDownService.TickListener tickListener = new CountDownService.TickListener() {
        @Override
        public void onTick() {
            handler.post(tickRunnable);
        }
    };

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (CountDownService.CountDownBinder) service;
            binder.setListener(tickListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    @Override
    protected void loadData() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getActivity().getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
        getActivity().bindService(new Intent(getActivity(), CountDownService.class), connection, Context.BIND_AUTO_CREATE);
        InstanceHolder.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_timer, container, false);
        timerView = (MyTimerView) view.findViewById(R.id.timer_view);
        timerView.setModel(TimeModel.Timer);
        timeText = (TextView) view.findViewById(R.id.tv_timer_time);
        startButton = (Button) view.findViewById(R.id.btn_timer_start);
        startButton.setOnClickListener(this);
        pauseButton = (Button) view.findViewById(R.id.btn_timer_pause);
        pauseButton.setOnClickListener(this);
        resetButton = (Button) view.findViewById(R.id.btn_timer_reset);
        resetButton.setOnClickListener(this);
        quickButton = (Button) view.findViewById(R.id.btn_quick_timer);
        quickButton.setOnClickListener(this);
        customButton = (Button) view.findViewById(R.id.btn_custom_timer);
        customButton.setOnClickListener(this);
        loadState();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // TimeActivity / TimerActivity host another TimeFragment on the same service, which keeps
        // one listener: take it back, and reread the state the other page may have changed.
        if (binder != null) {
            binder.setListener(tickListener);
        }
        loadState();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tickRunnable);
        InstanceHolder.getInstance().unregister(this);
        getActivity().unbindService(connection);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_timer_start:
                if (paused) {
                    startCountdown(remainTime);
                } else {
                    startCountdown(timerLength);
                }
                break;
            case R.id.btn_timer_pause:
                pauseCountdown();
                break;
            case R.id.btn_timer_reset:
                resetCountdown();
                break;
            case R.id.btn_quick_timer:
                startActivityForResult(new Intent(getActivity(), QuickTimerEditActivity.class), REQUEST_QUICK_TIMER);
                break;
            case R.id.btn_custom_timer:
                startActivityForResult(new Intent(getActivity(), CustomTimerEditActivity.class), REQUEST_CUSTOM_TIMER);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_QUICK_TIMER:
                // "custom_timer_second" holds the preset index, not seconds.
                timerLength = QUICK_TIMER_MINUTES[data.getIntExtra("custom_timer_second", 0)] * 60 * 1000L;
                break;
            case REQUEST_CUSTOM_TIMER:
                timerLength = (data.getIntExtra("custom_timer_hour", 0) * 60
                        + data.getIntExtra("custom_timer_minues", 0)) * 60 * 1000L;
                break;
        }
        remainTime = timerLength;
        updateDisplay();
    }

    private void startCountdown(long length) {
        endTime = SystemClock.elapsedRealtime() + length;
        timerView.saveRemainTime(endTime, false);
        AlarmUtils.scheduleTimer(getActivity(), length);
        running = true;
        paused = false;
        updateButtons();
        updateDisplay();
        InstanceHolder.getInstance().post(new TimerStartEvent());
    }

    private void pauseCountdown() {
        remainTime = endTime - SystemClock.elapsedRealtime();
        timerView.saveRemainTime(remainTime, true);
        cancelTimer();
        running = false;
        paused = true;
        updateButtons();
        updateDisplay();
    }

    private void resetCountdown() {
        timerView.saveRemainTime(0, true);
        cancelTimer();
        running = false;
        paused = false;
        remainTime = timerLength;
        updateButtons();
        updateDisplay();
    }

    /**
     * Cancels the alarm AlarmUtils.scheduleTimer set (same intent and request code).
     */
    private void cancelTimer() {
        Intent intent = new Intent(getActivity(), TimerOnTimeActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Reads the state from the prefs: running when not stopped (the value is then the end point),
     * paused when stopped with time left, else reset. A running end point already passed is reset.
     */
    private void loadState() {
        long countdownTime = preferences.getLong("countdown_time", 0);
        if (!preferences.getBoolean("is_stop", true)) {
            endTime = countdownTime;
            running = endTime > SystemClock.elapsedRealtime();
            paused = false;
        } else {
            running = false;
            paused = countdownTime > 0;
        }
        remainTime = paused ? countdownTime : timerLength;
        updateButtons();
        updateDisplay();
    }

    private void updateButtons() {
        boolean reset = !running && !paused;
        timerView.setIsStarted(running);
        timerView.setReset(reset);
        startButton.setVisibility(running ? View.GONE : View.VISIBLE);
        pauseButton.setVisibility(running ? View.VISIBLE : View.GONE);
        resetButton.setVisibility(reset ? View.GONE : View.VISIBLE);
        quickButton.setVisibility(reset ? View.VISIBLE : View.GONE);
        customButton.setVisibility(reset ? View.VISIBLE : View.GONE);
    }

    private void updateDisplay() {
        if (running) {
            remainTime = Math.max(0, endTime - SystemClock.elapsedRealtime());
        }
        // Whole seconds rounded up, so a new 20-minute countdown shows 00:20:00.
        long seconds = (remainTime + 999) / 1000;
        timeText.setText(AlarmUtils.formatHourMinuteSecond((int) (seconds / 3600), (int) (seconds / 60 % 60), (int) (seconds % 60)));
        timerView.setTimeInMillis(seconds * 1000);
    }

    @Subscribe
    public void onTimerStart(TimerStartEvent event) {
        loadState();
    }

    /**
     * TimerOnTimeActivity rang: the countdown is over.
     */
    @Subscribe
    public void onTimerOnTime(TimerOnTimeEvent event) {
        resetCountdown();
    }

    /**
     * The app is left from the main screen. The stopwatch's state ends with its page; the
     * countdown, kept in the prefs and AlarmManager, is reset here.
     */
    @Subscribe
    public void onExitReset(ExitResetEvent event) {
        resetCountdown();
    }
}
