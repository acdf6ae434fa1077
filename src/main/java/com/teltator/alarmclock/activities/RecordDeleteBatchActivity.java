package com.teltator.alarmclock.activities;

import android.support.v4.app.Fragment;

import com.teltator.alarmclock.fragment.RecordDeleteBatchFragment;

/**
 * Supplies RecordDeleteBatchFragment as the only content of this full-screen activity.
 */
public class RecordDeleteBatchActivity extends SingleFragmentOrdinaryActivity {

    @Override
    protected Fragment createFragment() {
        return new RecordDeleteBatchFragment();
    }
}
