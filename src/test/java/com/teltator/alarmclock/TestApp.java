package com.teltator.alarmclock;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.teltator.alarmclock.activities.MainActivity;
import com.teltator.alarmclock.activities.SplashActivity;
import com.teltator.alarmclock.service.CountDownService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import app.alarm.AdHelper;
import app.alarm.AlarmUtils;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, from SplashActivity to MainActivity, for the tests and AppStart.
 */
public final class TestApp {

    private TestApp() {
    }

    /** The host's part: Robolectric hands bindService a binder only when told which. */
    public static void bindCountDownService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CountDownService.class),
                Robolectric.setupService(CountDownService.class).onBind(null));
    }

    /** The intent the splash screen starts once its delay has passed. */
    public static Intent launchFromSplash() {
        // A new process for the app: Robolectric keeps static fields between tests but starts each
        // test's clock again, so the fast-click guard's last tap is forgotten.
        ReflectionHelpers.setStaticField(AlarmUtils.class, "lastClickTime", 0L);
        bindCountDownService();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        ShadowLooper.idleMainLooper(AdHelper.getInstance(splash.get()).getSplashDelay(), TimeUnit.MILLISECONDS);
        // The system closes the splash screen once it has finished.
        return shadowOf(splash.pause().stop().destroy().get()).getNextStartedActivity();
    }

    /** The main screen, started by the splash screen. */
    public static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launchFromSplash()).setup();
        ShadowLooper.idleMainLooper();
        return main;
    }
}
