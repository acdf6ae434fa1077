/*
 * Shows the custom timer editing fragment inside a dialog-styled single-fragment screen.
 */
package com.teltator.alarmclock.activities;

import android.support.v4.app.Fragment;

import com.teltator.alarmclock.fragment.CustomTimerEditFragment;

public class CustomTimerEditActivity extends SingleFragmentDialogActivity {
    @Override
    protected Fragment createFragment() {
        return new CustomTimerEditFragment();
    }
}
