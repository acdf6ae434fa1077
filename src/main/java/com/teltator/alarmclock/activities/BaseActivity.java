package com.teltator.alarmclock.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the full screens; subclasses call setupWindow before setContentView.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Drops the title bar; with fullScreen the status bar is hidden too.
     */
    protected void setupWindow(boolean fullScreen) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
