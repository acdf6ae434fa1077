package com.teltator.alarmclock.activities;

import android.support.v4.app.Fragment;

import com.teltator.alarmclock.fragment.RingSelectFragment;

import app.alarm.AlarmAudioPlayer;

/**
 * 铃声选择页面：hosts RingSelectFragment. Opened for a result with ring_name, ring_url,
 * ring_pager_position and ring_request_type.
 */
public class RingSelectActivity extends SingleFragmentOrdinaryActivity {
    @Override
    protected Fragment createFragment() {
        return new RingSelectFragment();
    }

    @Override
    public void onBackPressed() {
        // No result is set, so the caller keeps its ring; the preview stops.
        AlarmAudioPlayer.getInstance(this).stop();
        super.onBackPressed();
    }
}
