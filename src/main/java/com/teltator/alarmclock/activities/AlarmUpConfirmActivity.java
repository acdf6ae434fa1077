/*
 * Confirmation screen shown over the lock screen while a wake lock is held. Pressing confirm
 * cancels the pending countdown, releases the wake lock and closes without animation. If nobody
 * confirms within five minutes, the countdown opens AlarmRingActivity with the same alarm and open
 * type 1. Back and outside touches are ignored, so these are the only ways out besides
 * destruction.
 */
package com.teltator.alarmclock.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.AlarmClock;

import app.alarm.FirebaseTracker;
import app.alarm.ScreenLockManager;
import app.alarm.WakeLockUtil;

public class AlarmUpConfirmActivity extends BaseActivitySimple implements View.OnClickListener {
    private CountDownTimer countDownTimer;
    private AlarmClock alarmClock;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken before anything else so the device stays awake; it is released on confirm or in
        // onDestroy, or left to the ring screen.
        WakeLockUtil.acquire(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        // Logs a page-view event for this screen.
        FirebaseTracker.getInstance(this).logEvent("就寝响铃页面", "页面浏览");
        // Touches outside the dialog do not close it.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_alarm_up_confirm);
        alarmClock = getIntent().getParcelableExtra("alarm_clock");

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        // 300000 ms is five minutes; the ticks every 60000 ms do nothing, and only onFinish acts.
        countDownTimer = new CountDownTimer(300000, 60000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Passes the same alarm on to the ring screen, then closes this one. The timer is
                // spent and the ring screen takes over the wake lock.
                countDownTimer = null;
                Intent intent = new Intent(AlarmUpConfirmActivity.this, AlarmRingActivity.class);
                intent.putExtra("alarm_clock", alarmClock);
                intent.putExtra("alarm_ring_open_type", 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                closeActivity();
            }
        }.start();

    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenLockManager.refresh();
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Shared by both exits: finishes with 0, 0 so no transition animation plays.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Null once the countdown has finished, so cancelling is skipped then.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                WakeLockUtil.release();
                closeActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Both the confirm click and onFinish set the timer to null first, so this branch runs only
     * when the screen is destroyed with the countdown still pending, and the wake lock is released
     * once on each path.
     */
    @Override
    protected void onDestroy() {
        // Also cancelled here, so a destroyed screen cannot still launch the ring screen; with no
        // ring screen to take it over, the wake lock is released.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            WakeLockUtil.release();
        }
        super.onDestroy();
    }
}
