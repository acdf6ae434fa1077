/*
 * Supplies a new TimeFragment through createFragment, and on back plays move_out_bottom as the
 * exit animation of the finish done by the default handling.
 */
package com.teltator.alarmclock.activities;

import android.support.v4.app.Fragment;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.fragment.TimeFragment;

//显示TimeFragment的Activity
public class TimeActivity extends SingleFragmentOrdinaryActivity {
    @Override
    protected Fragment createFragment() {
        // 返回TimeFragment，作为创建Fragment的默认方法
        return new TimeFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.move_out_bottom);
    }

}
