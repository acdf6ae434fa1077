/*
 * Hosts the alarm editing fragment in a single-fragment screen with a custom exit animation on
 * back.
 */
package com.teltator.alarmclock.activities;

import android.support.v4.app.Fragment;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.fragment.AlarmClockEditFragment;

public class AlarmClockEditActivity extends SingleFragmentOrdinaryActivity{
    @Override
    protected Fragment createFragment() {
        return new AlarmClockEditFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super finishes the screen; 0 means no enter animation for the screen
        // underneath.
        overridePendingTransition(0, R.anim.move_out_bottom);
    }
}
