package com.teltator.alarmclock;

import android.app.Application;
import android.content.Context;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import org.litepal.LitePal;

/**
 * The Application: installs the leak watcher and readies the database layer.
 */
public class LeakCanaryApplication extends Application {
    private static LeakCanaryApplication instance;
    private RefWatcher refWatcher;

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
    }
}
