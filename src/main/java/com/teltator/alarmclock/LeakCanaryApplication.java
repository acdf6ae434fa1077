/*
 * Sets up app-wide services once in onCreate and tracks whether the app is in the foreground by
 * counting started activities. The counter goes up in onActivityStarted and down in
 * onActivityStopped, and only a change between 0 and 1 posts an event on the shared bus.
 * getInstance and getWatcher read fields that onCreate assigns, so both give null if called before
 * it runs.
 */
package com.teltator.alarmclock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import com.teltator.alarmclock.bean.Event.TimingGoBackgroundEvent;

import org.litepal.LitePal;

import app.alarm.InstanceHolder;

/**
 * The Application: installs the leak watcher, readies the database layer and posts a
 * TimingGoBackgroundEvent when the app's last started screen stops or its first one starts.
 */
public class LeakCanaryApplication extends Application {
    private static LeakCanaryApplication instance;
    private RefWatcher refWatcher;
    /**
     * Started minus stopped activities. Only the two callbacks below change it, and lifecycle
     * callbacks run on the main thread.
     */
    private int startedActivities;

    public static LeakCanaryApplication getInstance() {
        return instance;
    }

    public static RefWatcher getWatcher(Context context) {
        LeakCanaryApplication application = (LeakCanaryApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        refWatcher = LeakCanary.install(this);
        LitePal.initialize(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment compares the old value, so only the start that takes the count
                // from 0 to 1 posts the foreground event (false).
                if (startedActivities++ == 0) {
                    InstanceHolder.getInstance().post(new TimingGoBackgroundEvent(false));
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement tests the new value: going from 1 to 0 posts true. When one screen
                // opens another, the new one starts before the old one stops, so the count briefly
                // reaches 2 and never hits 0.
                if (--startedActivities == 0) {
                    InstanceHolder.getInstance().post(new TimingGoBackgroundEvent(true));
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
