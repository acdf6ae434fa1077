/*
 * Hosts the add-alarm fragment in a single-fragment screen and ignores the back key, so back does
 * nothing here.
 */
package com.teltator.alarmclock.activities;

import android.support.v4.app.Fragment;

import com.teltator.alarmclock.fragment.AddAlarmFragment;

public class AddAlarmActivity extends SingleFragmentOrdinaryActivity {
    @Override
    protected Fragment createFragment() {
        return new AddAlarmFragment();
    }

    @Override
    public void onBackPressed() {

    }
}
