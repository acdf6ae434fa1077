/*
 * Hosts a stopwatch screen and a timer screen in one container and switches between them by hiding
 * one and showing the other. A fresh start creates both and adds them under the tags
 * "stop_fragment" and "timer_fragment". After a state restore, both are looked up by those tags
 * instead. The preference "is_show_stop_watch" picks the first screen shown and defaults to the
 * stopwatch. The fragment registers with the InstanceHolder bus in onCreate and unregisters in
 * onDestroy. While registered, a StopWatchTimerEvent switches the screens, and changes to its own
 * visibility are posted as a FragmentUserVisibleEvent.
 */
package com.teltator.alarmclock.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.Event.FragmentUserVisibleEvent;
import com.teltator.alarmclock.bean.Event.StopWatchTimerEvent;

import app.alarm.CompletionListener;
import com.squareup.otto.Subscribe;
import app.alarm.InstanceHolder;
import app.alarm.LogUtil;

public class MoreFragment extends LazyLoadFragment {

    /**
     * 共享配置
     */
    private SharedPreferences preferences;
    /**
     * This is the activity's manager, not a child manager, so the two tags are added to and looked
     * up in the activity's fragment set.
     */
    private FragmentManager fragmentManager;
    private StopWatchFragment stopWatchFragment;
    private TimeFragment timerFragment;
    /**
     * The screen shown at the moment. showFragment hides it before showing the next one, so it
     * must be set before the first call, which onCreateView does.
     */
    private Fragment currentFragment;


    private boolean dataLoaded;

    /**
     * loadData runs this only while dataLoaded is false and the inherited visible flag is true.
     */
    private CompletionListener pendingTask;

    @Override
    protected void loadData() {
        if ((!dataLoaded) && visible) {
            if (pendingTask != null) {
                pendingTask.onComplete();
            }
        }
        if (dataLoaded && visible) {

        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InstanceHolder.getInstance().register(this);
        preferences = getActivity().getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_APPEND);
        fragmentManager = getActivity().getSupportFragmentManager();
        // After a restore the manager has already recreated both children under their tags.
        // Reusing them avoids adding a second copy of each to the container.
        if (savedInstanceState != null) {
            stopWatchFragment = (StopWatchFragment) fragmentManager.findFragmentByTag("stop_fragment");
            timerFragment = (TimeFragment) fragmentManager.findFragmentByTag("timer_fragment");
        } else {
            stopWatchFragment = new StopWatchFragment();
            timerFragment = new TimeFragment();
            addFragments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_more, container, false);
        if (preferences.getBoolean("is_show_stop_watch", true)) {
            // currentFragment is set to the other screen so that showFragment hides it. With the
            // default of true, the timer is hidden and the stopwatch is shown.
            currentFragment = timerFragment;
            showFragment(stopWatchFragment);
        } else {
            currentFragment = stopWatchFragment;
            showFragment(timerFragment);
        }
        return view;
    }

    private void addFragments() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Both screens are added to the same container in one transaction. From then on they are
        // only hidden or shown, never replaced, so each keeps its own state.
        transaction.add(R.id.watch_timer_fragment_container, stopWatchFragment, "stop_fragment").add(R.id.watch_timer_fragment_container, timerFragment, "timer_fragment");
        transaction.commit();
    }


    @Subscribe
    public void switchFragment(StopWatchTimerEvent stopWatchTimerEvent) {
        LogUtil.debug("setUserVisibleHint", "MoreFragment setUserVisibleHint      " + stopWatchTimerEvent.getStopWatch());

        // Either branch posts FragmentUserVisibleEvent(true) after the switch.
        if (stopWatchTimerEvent.getStopWatch()) {
            showFragment(stopWatchFragment);
            InstanceHolder.getInstance().post(new FragmentUserVisibleEvent(true));
        } else {
            showFragment(timerFragment);
            InstanceHolder.getInstance().post(new FragmentUserVisibleEvent(true));
        }
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The old screen is hidden and the field updated before the commit, so the next switch
        // hides the screen that is now showing.
        transaction.hide(currentFragment).show(fragment);
        currentFragment = fragment;
        transaction.commit();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        LogUtil.debug("setUserVisibleHint", "MoreFragment setUserVisibleHint" + isVisibleToUser);
        // Forwards the new visibility on the bus with the same boolean value.
        if (isVisibleToUser) {
            InstanceHolder.getInstance().post(new FragmentUserVisibleEvent(true));
        } else {
            InstanceHolder.getInstance().post(new FragmentUserVisibleEvent(false));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.info("MoreFragment", "onResume");
        if (dataLoaded) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering events once the
        // fragment is destroyed.
        InstanceHolder.getInstance().unregister(this);
    }


}
