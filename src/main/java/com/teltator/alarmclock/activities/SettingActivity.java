/*
 * Shows SettingFragment as the only content of a full-page single-fragment activity, and leaves
 * with a slide-out-to-bottom animation when back is pressed.
 */
package com.teltator.alarmclock.activities;

import android.support.v4.app.Fragment;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.fragment.SettingFragment;

//显示SettingFragment的Activity
public class SettingActivity extends SingleFragmentOrdinaryActivity {
    @Override
    protected Fragment createFragment() {
        return new SettingFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the back press so this exit animation replaces the default one; 0 gives the
        // screen shown next no enter animation.
        overridePendingTransition(0, R.anim.move_out_bottom);
    }
}
