/*
 * Shows the full-screen page that rings when a timer finishes. On creation it logs a page view to
 * two analytics loggers and lets the window show over the lock screen and wake the display. It
 * then raises the music stream, starts the sound chosen in preferences and posts a
 * TimerOnTimeEvent. Only the roger button stops the sound, restores the saved volume and closes
 * the page.
 */
package com.teltator.alarmclock.activities;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.Event.TimerOnTimeEvent;

import app.alarm.AlarmAudioPlayer;
import app.alarm.FacebookLogger;
import app.alarm.FirebaseTracker;
import app.alarm.InstanceHolder;
import app.alarm.ScreenLockManager;

public class TimerOnTimeActivity extends BaseActivitySimple implements View.OnClickListener {

    private AudioManager audioManager;
    /**
     * Music stream volume captured by startRinging before it is raised; onClick writes it back
     * when the user dismisses the page.
     */
    private int savedVolume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        FirebaseTracker.getInstance(this).logEvent("timer响铃页面", "页面浏览");
        FacebookLogger.getInstance(this).logEvent("timer ringing page", "Page browsing");

        // Touches outside the window do not close the page, so the ring keeps going until the
        // button is pressed.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_on_time);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // These flags let the page appear over the keyguard, turn the screen on and keep it lit
        // while the sound plays.
        getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        startRinging();
        setupRogerButton();

        InstanceHolder.getInstance().post(new TimerOnTimeEvent());
    }

    private void startRinging() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Forces a fixed music volume for the ring; the user's previous level was saved just
        // before and is restored in onClick.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);

        SharedPreferences pref = getSharedPreferences("extra_weac_shared_preferences_file", MODE_PRIVATE);
        // A missing key yields the default sentinel, so with no stored choice the bundled ring
        // resource is played.
        String ringUrl = pref.getString("ring_url_timer", "default_ring_url");
        switch (ringUrl) {
            case "default_ring_url":
                AlarmAudioPlayer.getInstance(this).playRaw(R.raw.ring_weac_alarm_clock_default, true, false);
                break;
            // With ringing turned off, any playback is stopped rather than started.
            case "no_ring_url":
                AlarmAudioPlayer.getInstance(this).stop();
                break;
            // Any other stored value is handed to the player as a sound URI.
            default:
                AlarmAudioPlayer.getInstance(this).playUri(ringUrl, true, false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenLockManager.refresh();
    }

    private void setupRogerButton() {
        Button rogerBtn = (Button) findViewById(R.id.roger_btn);
        rogerBtn.setOnClickListener(this);
    }

    /**
     * Left empty, so the back key does nothing and the roger button is the only way to leave the
     * page.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.roger_btn:
                // Sound is stopped and volume restored before finish; the exit then plays the
                // zoom-out animation with no enter animation.
                AlarmAudioPlayer.getInstance(this).stop();
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                finish();
                overridePendingTransition(0, R.anim.zoomout);
                break;
        }
    }
}
