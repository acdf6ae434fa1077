/*
 * Supplies a new ThemeFragment as the fragment its base class asks for through createFragment.
 */
package com.teltator.alarmclock.activities;

import android.support.v4.app.Fragment;

import com.teltator.alarmclock.fragment.ThemeFragment;

public class ThemeActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        // 返回ThemeFragment，作为创建Fragment的默认方法
        return new ThemeFragment();
    }
}
