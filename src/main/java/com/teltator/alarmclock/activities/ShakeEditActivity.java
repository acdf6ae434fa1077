package com.teltator.alarmclock.activities;

import android.support.v4.app.Fragment;

import com.teltator.alarmclock.fragment.ShakeEditFragment;

/**
 * Supplies ShakeEditFragment as the only content of this dialog-style activity.
 */
public class ShakeEditActivity extends SingleFragmentDialogActivity {
    @Override
    protected Fragment createFragment() {
        return new ShakeEditFragment();
    }

}
