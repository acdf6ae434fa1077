/*
 * Opens the math editing screen by supplying a MathEditFragment to the dialog-style
 * single-fragment base activity.
 */
package com.teltator.alarmclock.activities;

import android.support.v4.app.Fragment;

import com.teltator.alarmclock.fragment.MathEditFragment;

public class MathEditActivity extends SingleFragmentDialogActivity {
    @Override
    protected Fragment createFragment() {
        return new MathEditFragment();
    }

}
