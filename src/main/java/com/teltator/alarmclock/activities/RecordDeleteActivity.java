/*
 * Supplies a RecordDeleteFragment as the content shown by the dialog-style single-fragment base
 * activity.
 */
package com.teltator.alarmclock.activities;

import android.support.v4.app.Fragment;

import com.teltator.alarmclock.fragment.RecordDeleteFragment;

public class RecordDeleteActivity extends SingleFragmentDialogActivity {

    @Override
    protected Fragment createFragment() {
        return new RecordDeleteFragment();
    }
}
