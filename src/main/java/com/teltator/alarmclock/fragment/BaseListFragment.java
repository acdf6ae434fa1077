/*
 * Same destroy-time leak watch as BaseFragment, for list fragments: each destroyed instance goes
 * to the LeakCanaryApplication watcher.
 */
package com.teltator.alarmclock.fragment;

import android.support.v4.app.ListFragment;

import com.teltator.alarmclock.LeakCanaryApplication;

public class BaseListFragment extends ListFragment {

    @Override
    public void onDestroy() {
        super.onDestroy();
        LeakCanaryApplication.getWatcher(getActivity()).watch(this);
    }
}
