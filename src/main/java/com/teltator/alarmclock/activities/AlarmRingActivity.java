/*
 * Dialog-style screen that hosts the ringing-alarm fragment and stays usable over the lock screen.
 * Back is ignored, and each volume key press is posted as a RingVolumeKeyEvent through
 * InstanceHolder for listeners while still reaching the default key handling.
 */
package com.teltator.alarmclock.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.teltator.alarmclock.bean.Event.RingVolumeKeyEvent;
import com.teltator.alarmclock.fragment.AlarmRingFragment;

import app.alarm.InstanceHolder;

public class AlarmRingActivity extends SingleFragmentDialogActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window show above the keyguard, wake the screen and keep it on while visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
    }

    @Override
    protected Fragment createFragment() {
        return new AlarmRingFragment();
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Every action falls through to the default dispatch, so key handling is unchanged here.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getAction()) {
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Notify listeners when a volume key is pressed while ringing
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                InstanceHolder.getInstance().post(new RingVolumeKeyEvent());
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                InstanceHolder.getInstance().post(new RingVolumeKeyEvent());
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                InstanceHolder.getInstance().post(new RingVolumeKeyEvent());
                break;
            default:
                break;
        }
        // The event is posted but not consumed, so the default handling still runs and the system
        // may still change the volume.
        return super.onKeyDown(keyCode, event);
    }

}
