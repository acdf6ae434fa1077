/*
 * Runs the app's main screen: a four-page ViewPager driven by a custom bottom tab bar, plus ads,
 * analytics and a confetti effect. onCreate checks overlay permissions, posts a notification for
 * the next alarm, starts DaemonService, loads the wallpaper, builds the tabs and selects tab 0, or
 * the stopwatch/timer tab when the "go_pager" extra asks for it. Tab changes from clicks, swipes
 * and intents all go through selectTab, which keeps currentTab, the pager page, the tab icons and
 * the interstitial counter in step. The stopwatch-or-timer mode flag is shared by selectTab,
 * resetTabStates and setTimerVisible, and it is stored in shared preferences. Tapping the bouncing
 * box image drops confetti over boxContainer, using bitmaps loaded at creation, and can show an
 * interstitial five seconds later.
 */
package com.teltator.alarmclock.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.teltator.alarmclock.R;
import com.teltator.alarmclock.bean.Event.ExitResetEvent;
import com.teltator.alarmclock.bean.Event.StopWatchTimerEvent;
import com.teltator.alarmclock.fragment.AlarmClockFragment;
import com.teltator.alarmclock.fragment.MoreFragment;
import com.teltator.alarmclock.fragment.SleepAlarmClockFragment;
import com.teltator.alarmclock.fragment.StopWatchFragment;
import com.teltator.alarmclock.fragment.ThemeFragment;
import com.teltator.alarmclock.fragment.TimeFragment;
import com.teltator.alarmclock.service.DaemonService;

import app.alarm.AdHelper;
import app.alarm.ConfettiEmitter;
import app.alarm.EmitterSource;
import app.alarm.ParticleGenerator;
import app.alarm.ConfettiShapes;
import app.alarm.BitmapParticle;
import app.alarm.Particle;
import app.alarm.FacebookLogger;
import app.alarm.AppInitializer;
import app.alarm.AlarmStatus;
import app.alarm.FirebaseTracker;
import app.alarm.LogUtil;
import app.alarm.AlarmUtils;
import app.alarm.AlarmNotifier;
import app.alarm.InstanceHolder;
import app.alarm.ToastUtil;
import app.alarm.ScreenLockManager;
import app.alarm.RomPermissionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * ParticleGenerator is implemented by createParticle below, and the activity is handed to
 * ConfettiEmitter so the emitter can get its particles here.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ParticleGenerator {

    private MainPagerAdapter pagerAdapter;

    private LinearLayout alarmView;
    private LinearLayout watchTimerView;
    private LinearLayout bedView;
    private LinearLayout themeView;

    private ViewPager viewPager;
    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    private AlarmClockFragment alarmClockFragment;
    private StopWatchFragment stopWatchFragment;
    private TimeFragment timeFragment;
    private ThemeFragment themeFragment;
    private SleepAlarmClockFragment sleepAlarmClockFragment;

    private ViewGroup moreTab;
    private ImageView alarmClockIcon;
    private ImageView stopWatchIcon;
    private ImageView bedTimeIcon;
    private ImageView themeIcon;
    private ImageView moreIcon;

    private TextView alarmClockText;
    private TextView stopWatchText;
    private TextView bedTimeText;
    private TextView themeText;
    private TextView moreText;

    /**
     * A new popup is built on every tap of the More tab, so the click handlers in onClick always
     * dismiss the most recently shown one.
     */
    private PopupWindow morePopup;

    // Current tab: 0 for Alarm, 1 for Bed time, 2 for StopWatch/Timer, 3 for Theme.
    private int currentTab = -1;
    /**
     * Starts at -1 so the first selectTab call at startup raises it to 0, which is the value the
     * interstitial modulo check tests first.
     */
    private int tabSwitchCount = -1;

    private int selectedColor;
    private int unselectedColor;

    FrameLayout.LayoutParams adLayoutParams;
    private FrameLayout boxContainer;
    private SharedPreferences preferences;
    /**
     * True means stopwatch mode and false means timer mode; it is read from "is_show_stop_watch"
     * in onCreate and written back by setTimerVisible.
     */
    private boolean isShowStopWatch;
    private ImageView watchTimerSwitchIcon;
    private FrameLayout timerEnterButton;
    /**
     * Time of the last back press that showed the "press again" toast; starting at 0 makes the
     * first press always show the toast.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //启动插屏广告
        if(AdHelper.getInstance(this).getConfig("full_open","1").equals("1")){
            AdHelper.getInstance(this).showInterstitial("MainActivity");
        }
        // Special ROMs go through RomPermissionUtils; every other device is checked for the
        // draw-over-other-apps permission and sent to the system settings screen when it is
        // missing.
        if (RomPermissionUtils.isSpecialRom()) {
            if (!RomPermissionUtils.hasPermission(this)) {
                RomPermissionUtils.requestPermission(this);
            }
        } else {
            if (!ScreenLockManager.checkOverlayPermission(this)) {
                requestOverlayPermission();
            }
        }
        // Whenever an alarm is pending, a notification for it is posted each time this screen is
        // created.
        if (AlarmUtils.getNextAlarm() != null) {
            AlarmNotifier.showAlarmNotification(getApplicationContext(),AlarmUtils.getNextAlarm());
        }
        preferences = getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE);
        // The default of true means a first launch opens the stopwatch/timer tab in stopwatch
        // mode.
        isShowStopWatch = preferences.getBoolean("is_show_stop_watch",true);
        AppInitializer.getInstance(this).init();
        FirebaseTracker.getInstance(this).logEvent("屏幕浏览","主页面");

        setupWindow(false);

        //在主页面开启服务
        Intent intent = new Intent(this, DaemonService.class);
        startService(intent);
        // setContentView has to come before setupWallpaper, setupTabs and every findViewById
        // below, because those lookups would return null without the layout.
        setContentView(R.layout.activity_main);
        setupWallpaper();
        fragmentManager = getSupportFragmentManager();
        selectedColor = getResources().getColor(R.color.white);
        unselectedColor = getResources().getColor(R.color.white_trans50);

        // setupTabs must run before any selectTab call, because selectTab uses the pager, tab
        // views and timer button that setupTabs looks up.
        setupTabs();

        // Select the fragment view when activity onCreate
        selectTab(0);

        // go_pager 2 opens the timer and 1 opens the stopwatch; setTimerVisible(true) selects
        // timer mode.
        if (getIntent().getIntExtra("go_pager", 0) == 2) {
            // This counts as a second tab switch after the startup selection, so it also goes
            // through the interstitial counter in selectTab.
            selectTab(2);
            setTimerVisible(true);
        } else if (getIntent().getIntExtra("go_pager", 0) == 1) {
            selectTab(2);
            setTimerVisible(false);
        }

        boxContainer = (FrameLayout) findViewById(R.id.box_container);
        FirebaseTracker.getInstance(this).logEvent("版本号","版本"+ AlarmUtils.getAppVersionName(this));
        FacebookLogger.getInstance(this).logEvent("MainActivity","version"+ AlarmUtils.getAppVersionName(this));
        // The first launch only stores the current time. Later launches log the whole days since
        // then, so the install time doubles as a first-run marker.
        if (preferences.getLong("install_app_time",0) != 0){
            Calendar curCalendar = Calendar.getInstance();
            long  deltime = curCalendar.getTimeInMillis() - preferences.getLong("install_app_time",0);
            // Integer division drops partial days: 90,000,000 ms elapsed divided by 86,400,000
            // gives 1 active day.
            int day = (int) (deltime / (24L * 60 * 60 * 1000));
            FirebaseTracker.getInstance(this).logEvent("主界面",day + "活跃天数");
            FacebookLogger.getInstance(this).logEvent("MainActivity",day + "active day");

        }else {
            preferences.edit().putLong("install_app_time",Calendar.getInstance().getTimeInMillis()).apply();
        }

        // loadConfettiResources has to run before the bounce image can be tapped, because
        // showConfetti and createParticle read confettiBitmaps and confettiSize.
        loadConfettiResources();
        startBounceAnimation();
    }

    /**
     * Applies the same "go_pager" handling as onCreate when an existing instance receives a new
     * intent; any other value leaves the current tab as it is.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getIntExtra("go_pager", 0) == 2) {
            selectTab(2);
            setTimerVisible(true);
        } else if (intent.getIntExtra("go_pager", 0) == 1) {
            selectTab(2);
            setTimerVisible(false);
        }
    }

    /**
     * Only Android 7.0 (API 24) and later open the overlay-permission settings for this package;
     * older versions do nothing. If starting the settings screen throws, the error is caught and a
     * toast is shown instead.
     */
    private void requestOverlayPermission() {
        // Ask the user for the overlay permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.request_permission_error_msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reapplies the immersive flags each time the window regains focus, for example after the More
     * popup or the exit dialog closes, so the system bars stay hidden.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            hideSystemUi(getWindow());
    }

    /**
     * The LAYOUT_* flags let content lay out behind the system bars, and HIDE_NAVIGATION hides the
     * navigation bar.
     */
    public void hideSystemUi(Window window) {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // This snippet hides the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sticky immersive mode lets a swipe show the bars only for a short time. Before
            // KitKat that mode does not exist, so LOW_PROFILE only dims them.
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Reloads the banner ad into fl_ad every time the activity comes back to the foreground, not
     * only on creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Request a new Banner ad and refresh when return to the activity
        AlarmUtils.showBannerAd(this, 0, (FrameLayout) findViewById(R.id.fl_ad),
                adLayoutParams, "MainActivity");
    }

    /**
     * Reads the same preferences file as onCreate; the path is null when no wallpaper has been
     * saved, and AlarmUtils does the loading along with the translucent black overlay color.
     */
    private void setupWallpaper() {
        SharedPreferences preferences = getSharedPreferences("extra_weac_shared_preferences_file", MODE_PRIVATE);
        String path = preferences.getString("wallpaper_path", null);
        ViewGroup parent = (ViewGroup) findViewById(R.id.llyt_activity_main);
        AlarmUtils.loadWallpaperInActivity(parent, (ImageView) findViewById(R.id.iv_wallpaper), MainActivity.this, path, getResources().getColor(R.color.black_trans40));
    }

    /**
     * Binds the five tab buttons and their icon, label and indicator views, then builds the pager.
     * Its page order has to match the positions used by onClick and selectTab.
     */
    private void setupTabs() {
        ViewGroup alarmClockTab = (ViewGroup) findViewById(R.id.tab_alarm_clock);
        ViewGroup watchTimerTab = (ViewGroup) findViewById(R.id.tab_wea);
        ViewGroup bedTab = (ViewGroup) findViewById(R.id.tab_time);
        ViewGroup themeTab = (ViewGroup) findViewById(R.id.tab_theme);
        moreTab = (ViewGroup) findViewById(R.id.tab_more);

        alarmClockText = (TextView) findViewById(R.id.tv_alarm_clock);
        alarmClockIcon = (ImageView) findViewById(R.id.iv_alarmclock);
        alarmView = (LinearLayout) findViewById(R.id.view_alarm);

        stopWatchText = (TextView) findViewById(R.id.tv_stop_watch);
        stopWatchIcon = (ImageView) findViewById(R.id.iv_stopwatch);
        watchTimerView = (LinearLayout) findViewById(R.id.view_watch_timer);

        bedTimeText = (TextView) findViewById(R.id.tv_bed_time);
        bedTimeIcon = (ImageView) findViewById(R.id.iv_bed_time);
        bedView = (LinearLayout) findViewById(R.id.view_bed);

        themeText = (TextView) findViewById(R.id.tv_theme);
        themeIcon = (ImageView) findViewById(R.id.iv_theme);
        themeView = (LinearLayout) findViewById(R.id.view_theme);

        moreText = (TextView) findViewById(R.id.tv_more);
        moreIcon = (ImageView) findViewById(R.id.iv_more);

        timerEnterButton = (FrameLayout) findViewById(R.id.fl_btn_timer_enter);
        watchTimerSwitchIcon = (ImageView) findViewById(R.id.iv_watch_timer_switch);
        timerEnterButton.setVisibility(View.GONE);
        timerEnterButton.setOnClickListener(this);

        alarmClockTab.setOnClickListener(this);
        watchTimerTab.setOnClickListener(this);
        bedTab.setOnClickListener(this);
        themeTab.setOnClickListener(this);
        moreTab.setOnClickListener(this);

        // The list order sets the pager index: 0 is the alarm clock, 1 is the sleep alarm clock, 2
        // is the MoreFragment instance shown for the stopwatch/timer tab, and 3 is the theme page.
        fragments = new ArrayList<>();
        alarmClockFragment = new AlarmClockFragment();
        stopWatchFragment = new StopWatchFragment();
        timeFragment = new TimeFragment();
        themeFragment = new ThemeFragment();
        sleepAlarmClockFragment = new SleepAlarmClockFragment();
        MoreFragment moreFragment = new MoreFragment();

        fragments.add(alarmClockFragment);
        fragments.add(sleepAlarmClockFragment);
        fragments.add(moreFragment);
        fragments.add(themeFragment);

        viewPager = (ViewPager) findViewById(R.id.fragment_container);
        pagerAdapter = new MainPagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 is more than the three neighbours any of the four pages can have, so every
        // page stays alive and is never recreated when tabs change.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes reach selectTab here, which updates the tab bar to match the page the
                // user dragged to.
                selectTab(position);
                // The timer enter button belongs only to page 2, so it is shown once that page
                // settles; selectTab hides it for every other page.
                if (position == 2){
                    timerEnterButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // While the user drags away from page 2 the button is hidden, and it comes back if
                // the pager comes to rest on page 2 again.
                if (currentTab == 2 && state == ViewPager.SCROLL_STATE_DRAGGING){
                    timerEnterButton.setVisibility(View.GONE);
                } else if (currentTab == 2 && state == ViewPager.SCROLL_STATE_IDLE){
                    timerEnterButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Handles clicks from the tab bar, the timer switch button and the items of the More popup,
     * telling them apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_alarm_clock:
                selectTab(0);
                break;
            case R.id.tab_time:
                selectTab(1);
                break;
            case R.id.tab_wea:
                selectTab(2);
                break;
            case R.id.tab_theme:
                selectTab(3);
                break;
            case R.id.tab_more:
                showMorePopup(moreTab);
                break;
            case R.id.fl_btn_timer_enter:
                // isFastClick ignores quick repeat taps. Passing the current mode flips it: with
                // isShowStopWatch true, setTimerVisible(true) switches to timer mode.
                if (!AlarmUtils.isFastClick()){
                    setTimerVisible(isShowStopWatch);
                }
                break;
            // The popup item ids only exist inside the popup view, and their listeners are
            // attached after morePopup is created, so morePopup is set whenever these cases run.
            case R.id.tv_setting:
                FirebaseTracker.getInstance(this).logEvent("主页面","点击设置");
                FacebookLogger.getInstance(this).logEvent("MainActivity page","click setting");
                Intent setIntent = new Intent(this, SettingActivity.class);
                startActivity(setIntent);
                overridePendingTransition(R.anim.move_in_bottom,0);
                if (morePopup.isShowing()) {
                    morePopup.dismiss();
                }
                break;
            case R.id.tv_bed_clock:
                AlarmUtils.openActivity(MainActivity.this,SleepTimingActivity.class);
                if (morePopup.isShowing()) {
                    morePopup.dismiss();
                }
                break;
            case R.id.tv_feedback:
                Uri uri = Uri.parse("https://docs.google.com/forms/d/e/YOUR_FORM_ID/viewform");
                Intent feedbackIntent = new Intent(Intent.ACTION_VIEW,uri);
                feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(feedbackIntent);
                if (morePopup.isShowing()) {
                    morePopup.dismiss();
                }
                break;

            case R.id.tv_rate:
                // Tries the Play Store app first and opens the store web page only when openMarket
                // returns false.
                if(!openMarket(v.getContext(),getPackageName(),"dialog_five")){
                    openPlayStoreWeb(v.getContext(),getPackageName(),"dialog_five");
                }
                if (morePopup.isShowing()) {
                    morePopup.dismiss();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Switches between timer mode (true) and stopwatch mode (false). It posts a
     * StopWatchTimerEvent carrying the new stopwatch flag, swaps the switch icon to the other
     * mode, marks the tab selected with the current mode's icon and saves the flag.
     */
    private void setTimerVisible(boolean timerVisible) {
        if (timerVisible) {
            isShowStopWatch = false;
            InstanceHolder.getInstance().post(new StopWatchTimerEvent(false));
            watchTimerSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_stop_watch_bottom));
            setTabState(stopWatchIcon, R.drawable.icon_timer_bottom, stopWatchText, selectedColor, true);
            preferences.edit().putBoolean("is_show_stop_watch",false).apply();
        } else {
            isShowStopWatch = true;
            InstanceHolder.getInstance().post(new StopWatchTimerEvent(true));
            watchTimerSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_timer_bottom));
            setTabState(stopWatchIcon, R.drawable.icon_stop_watch_bottom, stopWatchText, selectedColor, true);
            preferences.edit().putBoolean("is_show_stop_watch",true).apply();
        }
    }

    /**
     * Does nothing if the tab is already current. Otherwise it counts the switch, may show an
     * interstitial, moves the pager without animation and redraws the tab bar so only the chosen
     * tab is highlighted.
     */
    private void selectTab(int position) {
        String extra;
        // Do nothing when click the current tab
        if (currentTab != position) {
            tabSwitchCount += 1;
            extra = AdHelper.getInstance(this).getConfig("full_open_tab_switch","0");
            // The config value must be an integer string; anything else makes parseInt throw a
            // NumberFormatException, and "0" turns tab-switch ads off.
            int count =Integer.parseInt(extra);
            // With a count of 3, ads show on switch numbers 0, 3, 6 and so on, and also on switch
            // 1 through the else branch. Number 0 is the startup selection, so an ad can appear at
            // launch.
            if ((count != 0) && (tabSwitchCount % count == 0)){
                AdHelper.getInstance(this).showInterstitial("TabSwitch");
            }else if((count != 0) && (tabSwitchCount == 1)){
                AdHelper.getInstance(this).showInterstitial("TabSwitch");
            }

            // currentTab is updated before setCurrentItem. If the pager reports the change back
            // through onPageSelected, the nested selectTab sees an equal position and returns
            // without doing anything.
            currentTab = position;
            if (position != 2 && timerEnterButton.getVisibility() == View.VISIBLE){
                timerEnterButton.setVisibility(View.GONE);
            }
            viewPager.setCurrentItem(position, false);
            // Every tab is first reset to its unselected state, and then only the chosen tab's
            // icon and indicator are set.
            resetTabStates();
            switch (position) {
                case 0:
                    setTabState(alarmClockIcon, R.drawable.icon_alarmclock_bottom, alarmClockText, selectedColor, true);
                    alarmView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    setTabState(bedTimeIcon, R.drawable.icon_bedtime_slelect, bedTimeText, selectedColor, true);
                    bedView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    watchTimerView.setVisibility(View.VISIBLE);
                    // The stopwatch/timer tab shows the icon of the active mode, while the switch
                    // button shows the icon of the other mode it would switch to.
                    if (isShowStopWatch){
                        watchTimerSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_timer_bottom));
                        setTabState(stopWatchIcon, R.drawable.icon_stop_watch_bottom, stopWatchText, selectedColor, true);
                    }else{
                        watchTimerSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_stop_watch_bottom));
                        setTabState(stopWatchIcon, R.drawable.icon_timer_bottom, stopWatchText, selectedColor, true);
                    }
                    break;
                case 3:
                    setTabState(themeIcon, R.drawable.icon_theme_bottom, themeText, selectedColor, true);
                    themeView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * INVISIBLE is used instead of GONE so the hidden indicators still take up space and the tab
     * bar layout does not shift. The stopwatch tab's unselected icon also follows the current
     * mode.
     */
    private void resetTabStates() {
        alarmView.setVisibility(View.INVISIBLE);
        bedView.setVisibility(View.INVISIBLE);
        watchTimerView.setVisibility(View.INVISIBLE);
        themeView.setVisibility(View.INVISIBLE);

        setTabState(alarmClockIcon, R.drawable.icon_alarmclock_bottom_unselect, alarmClockText, unselectedColor, false);
        setTabState(bedTimeIcon, R.drawable.icon_bedtime_unselect, bedTimeText, unselectedColor , false);
        if (isShowStopWatch){
            setTabState(stopWatchIcon, R.drawable.icon_stop_watch_bottom_unselect, stopWatchText, unselectedColor, false);
        }else {
            setTabState(stopWatchIcon, R.drawable.icon_timer_bottom_unselect, stopWatchText, unselectedColor, false);
        }
        setTabState(themeIcon, R.drawable.icon_theme_bottom_unselect, themeText, unselectedColor, false);
    }

    /**
     * Creates a new focusable popup below the anchor view on every call, then routes its four
     * items to onClick on this activity.
     */
    private void showMorePopup(View anchorView) {

        View popupView = LayoutInflater.from(this).inflate(R.layout.alarm_more_popupwindow_layout, null);
        morePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        morePopup.setTouchable(true);
        morePopup.setOutsideTouchable(true);

        // Needed to dismiss popup when it is outside touched
        morePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        morePopup.showAsDropDown(anchorView);

        popupView.findViewById(R.id.tv_setting).setOnClickListener(this);

        popupView.findViewById(R.id.tv_feedback).setOnClickListener(this);

        popupView.findViewById(R.id.tv_rate).setOnClickListener(this);

        popupView.findViewById(R.id.tv_bed_clock).setOnClickListener(this);

    }

    /**
     * Bounds are set from the drawable's minimum size because setCompoundDrawables draws only
     * within the bounds already set. The same drawable becomes the icon above the label and the
     * ImageView's image; if it is null, only the ImageView is cleared.
     */
    private void setTabState(ImageView imageView, int stateImage, TextView text, int color, boolean selected) {
        Drawable icon = getResources().getDrawable(stateImage);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            text.setCompoundDrawables(null, icon, null, null);
        }

        imageView.setImageDrawable(icon);
    }

    @Override
    protected void onDestroy() {
        LogUtil.info("MainActivity","onDestroy()");
        super.onDestroy();
    }

    /**
     * Serves the pre-built fragments by list index, and the page count is the list size, four
     * here.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public MainPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * 返回键实现连续点击
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every back key-down. If "full_open_exit_app" is "1", an interstitial plus the
        // exit dialog is shown; otherwise the app exits only on a second press within two seconds
        // of the first.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ("1".equals(AdHelper.getInstance(this).getConfig("full_open_exit_app","0"))){
                AdHelper.getInstance(this).showInterstitial("ExitApp");
                showExitDialog();
            }else {
                // For example, a press at t shows the toast and records t; a press at t+1500
                // exits, while a press at t+2500 shows the toast again and resets the timer.
                if (System.currentTimeMillis() - lastBackPressTime > 2000){
                    ToastUtil.showShort(this,getString(R.string.press_again_exit));
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    // Exit finishes this activity, resets AlarmStatus.count, posts an
                    // ExitResetEvent and moves the task to the back, which with false happens only
                    // if this activity is the task's root.
                    finish();
                    AlarmStatus.count = 0;
                    InstanceHolder.getInstance().post(new ExitResetEvent());
                    moveTaskToBack(false);
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Confirm-to-exit dialog: "no" only closes it, while "yes" runs the same exit steps as the
     * double back press.
     */
    private void showExitDialog() {
        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.dialog_app_exit, null);
        dialog.setContentView(view);

        view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                finish();
                AlarmStatus.count = 0;
                InstanceHolder.getInstance().post(new ExitResetEvent());
                moveTaskToBack(false);
            }
        });


        // 设置Dialog宽度
        int screenWidth = AlarmUtils.getScreenWidth();
        AlarmUtils.getScreenHeight();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives a
            // dialog 864 px wide, centred.
            layoutParams.width = screenWidth * 8 / 10;
            layoutParams.gravity = Gravity.CENTER;
        }
        dialog.show();
    }

    /**
     * Opens the Play Store app on this package's page and returns true, but only when the package
     * name is non-empty and the Play Store app is installed; otherwise it returns false without
     * starting anything.
     */
    public boolean openMarket(Context ctx, String packageName, String splitEvent) {
        boolean isOpen = false;
        if (packageName != null && packageName.length() != 0 && isPackageInstalled(ctx, "com.android.vending")) {
            // %3D is the encoded '=', so the referrer reads as utm_source=<splitEvent> once
            // decoded.
            String address = "market://details?id=" + packageName + "&referrer=utm_source%3D" + splitEvent;
            Intent in = new Intent(Intent.ACTION_VIEW);
            in.setPackage("com.android.vending");
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.setData(Uri.parse(address));
            startActivity(in);
            isOpen = true;
        }
        return isOpen;
    }

    /**
     * Browser fallback for the same store page. FLAG_ACTIVITY_NEW_TASK lets it start from a
     * Context that is not an Activity.
     */
    public static void openPlayStoreWeb(Context ctx, String packageName, String splitEvent) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName + "&referrer=utm_source%3D" + splitEvent));
        ctx.startActivity(intent);
    }

    /**
     * Returns true only when the package manager finds the package. A null name or a
     * NameNotFoundException, which is caught and printed, gives false.
     */
    public static boolean isPackageInstalled(Context ctx, String packageName) {
        boolean result = false;
        if (packageName != null) {
            PackageInfo info = null;
            try {
                info = ctx.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (info != null) {
                result = true;
            }
        }
        return result;
    }

    // 广告点击特效部分
    private void startBounceAnimation() {
        // Makes the box image bounce forever and makes a tap on it start the confetti and box-ad
        // sequence.
        ImageView bounceImage = (ImageView) findViewById(R.id.ad_box_bounce_image);

        // The image moves down 20 px and back over 1800 ms. The bounce interpolator shapes the
        // motion and INFINITE repeats it for the life of the view.
        ObjectAnimator animator = ObjectAnimator.ofFloat(bounceImage, "translationY", 0f, 20f, 0f);
        animator.setInterpolator(new BounceInterpolator());
        animator.setDuration(1800);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();

        bounceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfetti();
            }
        });
    }

    /**
     * Created lazily on the first createParticle call and then reused for every later particle.
     */
    private Random random;
    /**
     * Index of the shape set used by the current burst; showConfetti moves it forward before each
     * burst and wraps it at the list size.
     */
    private int confettiIndex;
    private int confettiSize;
    /**
     * The outer list holds shape sets and each inner list holds that set's bitmaps; createParticle
     * needs at least five bitmaps in every inner list.
     */
    private List<List<Bitmap>> confettiBitmaps;
    private int slowVelocity;
    private int normalVelocity;
    private int fastVelocity;

    /**
     * Loads the confetti size and the three speeds as pixel values from dimension resources and
     * builds the shape bitmaps at that size.
     */
    private void loadConfettiResources() {
        Resources res = getResources();
        confettiSize = res.getDimensionPixelSize(R.dimen.big_confetti_size);
        confettiBitmaps = ConfettiShapes.createShapeBitmaps(confettiSize,getApplicationContext());

        slowVelocity = res.getDimensionPixelOffset(R.dimen.default_velocity_slow);
        normalVelocity = res.getDimensionPixelOffset(R.dimen.default_velocity_normal);
        fastVelocity = res.getDimensionPixelOffset(R.dimen.default_velocity_fast);
    }

    /**
     * Each tap moves to the next shape set, so the first tap uses set 1. With three sets, taps use
     * 1, 2, 0, 1 and so on.
     */
    private void showConfetti() {
        confettiIndex++;
        if(confettiIndex==confettiBitmaps.size()) {
            confettiIndex = 0;
        }

        // Emission starts with no particles and runs at rate 6. The six-second duration is cut
        // short by the stop call in the delayed task below.
        final ConfettiEmitter builder = createConfettiBuilder()
                .setInitialCount(0).setDuration(6000L).setRate(6.0f).start();

        AdHelper.getInstance(getApplicationContext()).loadBoxAd();

        // Show the box ad and stop the confetti after 5 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The box ad started loading just before gets five seconds; if it isn't loaded by
                // then, no ad is shown, but the confetti still stops.
                if (AdHelper.getInstance(MainActivity.this.getApplicationContext()).isBoxAdLoaded()){
                    AdHelper.getInstance(MainActivity.this).showInterstitial("ClickBox");
                }
                builder.stop();
            }
        }, 5000);
    }

    /**
     * The emitter's source is a horizontal line across the full width of boxContainer, one
     * confetti size above its top edge, so particles enter from outside the visible area. The
     * width is read when a tap happens, after layout.
     */
    private ConfettiEmitter createConfettiBuilder() {
        final EmitterSource source = new EmitterSource(0, -confettiSize,
                boxContainer.getWidth(), -confettiSize);

        return new ConfettiEmitter(this,this, source,boxContainer) .setVelocityX(0.0f, normalVelocity)
                .setVelocityY(fastVelocity, slowVelocity)
                .setRotationSpeed(180f, 90f) .setTouchEnabled(true);
    }

    /**
     * Ignores the Random passed in, uses its own generator, and picks one of the first five
     * bitmaps of the current shape set for each particle.
     */
    @Override
    public Particle createParticle(Random rnd) {
        if(random==null){
            random = new Random();
        }
        int index = random.nextInt(5);
        Bitmap bitmap = confettiBitmaps.get(confettiIndex).get(index);
        return new BitmapParticle(bitmap);
    }


}
