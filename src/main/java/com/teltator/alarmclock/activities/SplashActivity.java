/*
 * Shows the launch screen while ads load, then opens MainActivity. onCreate prepares ad slots 0
 * and 1, initializes AdHelper and starts a countdown of getSplashDelay milliseconds whose onFinish
 * calls navigateToMain, which opens MainActivity with a fade-out and finishes. A launcher MAIN
 * intent arriving when this activity is not the task root is dropped at once. Otherwise the layout
 * is set, the ad is loaded, and AdHelper's splash view, when it has one, is added at the top of
 * fl_ad_splash.
 */
package com.teltator.alarmclock.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.teltator.alarmclock.R;

import app.alarm.AdHelper;
import app.alarm.AlarmUtils;

/**
 * 短暂显示WelcomeScreen
 */
public class SplashActivity extends BaseActivity {
    private int splashDelay = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdHelper.getInstance(getApplicationContext()).prepare(0);
        AdHelper.getInstance(getApplication()).prepare(1);

        AdHelper.getInstance(getApplication()).initialize();
        // 启动页停留时长
        splashDelay = AdHelper.getInstance(getApplicationContext()).getSplashDelay();
        // The interval equals the whole delay, so onTick does nothing and onFinish navigates once
        // after splashDelay ms.
        CountDownTimer timer = new CountDownTimer(splashDelay, splashDelay) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                navigateToMain();
            }
        };
        timer.start();
        // 返回和Home键后不回到Launcher的设置
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                timer.cancel();
                finish();
                return;
            }
        }
        // 入场动画
        overridePendingTransition(R.anim.zoomin, 0);
        setupWindow(false);
        setContentView(R.layout.activity_splash);
        AlarmUtils.setTranslucentStatusBar(this);
        // 加载广告
        AdHelper.getInstance(getApplicationContext()).loadAd();
        // 广告界面置顶的处理
        if (AdHelper.getInstance(getApplicationContext()).hasSplashView()) {
            View splashView = AdHelper.getInstance(getApplicationContext()).getSplashView();
            FrameLayout adSplash = (FrameLayout) findViewById(R.id.fl_ad_splash);
            adSplash.addView(splashView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    private void navigateToMain() {
        AlarmUtils.openActivity(this, MainActivity.class);
        overridePendingTransition(0, android.R.anim.fade_out);
        finish();
    }

    /**
     * Left empty, so back does nothing while the splash waits for its timer.
     */
    @Override
    public void onBackPressed() {
    }

}
