/*
 * Supplies a NapEditFragment as the content shown by the dialog-style single-fragment base
 * activity.
 */
package com.teltator.alarmclock.activities;

import android.support.v4.app.Fragment;

import com.teltator.alarmclock.fragment.NapEditFragment;

/**
 * 自定义的dialog
 * 和打瞌睡相关的
 */
public class NapEditActivity extends SingleFragmentDialogActivity {
    @Override
    protected Fragment createFragment() {
        return new NapEditFragment();
    }

}
