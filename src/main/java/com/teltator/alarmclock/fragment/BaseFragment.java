/*
 * Base fragment that, once its normal destroy finishes, hands itself to the LeakCanaryApplication
 * watcher so it is checked for leaks.
 */
package com.teltator.alarmclock.fragment;

import android.support.v4.app.Fragment;

import com.teltator.alarmclock.LeakCanaryApplication;

/**
 * 类描述：Fragment的基类，销毁时交给LeakCanaryApplication检测
 */

public class BaseFragment extends Fragment {
    @Override
    public void onDestroy() {
        super.onDestroy();
        LeakCanaryApplication.getWatcher(getActivity()).watch(this);
    }
}
