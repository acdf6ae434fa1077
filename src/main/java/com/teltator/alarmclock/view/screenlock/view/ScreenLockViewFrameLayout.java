/*
 * The root of the lock-screen window. It inflates screen_lock_frame_layout, loads the saved
 * wallpaper behind the ScreenViewpager, and hides the lock screen through ScreenLockManager when
 * page 0 is selected. In preview mode a released Back key removes the view from the WindowManager;
 * other keys use normal dispatch. Becoming visible re-applies immersive full-screen flags.
 */
package com.teltator.alarmclock.view.screenlock.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.teltator.alarmclock.R;

import app.alarm.AlarmUtils;
import app.alarm.ScreenLockManager;

public class ScreenLockViewFrameLayout extends FrameLayout implements ViewPager.OnPageChangeListener {
    private ScreenViewpager screenViewpager;
    private Context context;
    private boolean preview;

    public ScreenLockViewFrameLayout(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.screen_lock_frame_layout,this);
        ViewGroup flScreen = (ViewGroup) view.findViewById(R.id.fl_screen_view_pager);
        ImageView wallpaper = (ImageView) view.findViewById(R.id.iv_wallpaper);
        // A missing wallpaper_path reaches loadLockScreenWallpaper as null.
        AlarmUtils.loadLockScreenWallpaper(flScreen, wallpaper, context, context.getSharedPreferences("extra_weac_shared_preferences_file", Context.MODE_PRIVATE).getString("wallpaper_path",null), context.getResources().getColor(R.color.transparent));

        //初始化viewpager
        screenViewpager = (ScreenViewpager) findViewById(R.id.screen_view_pager);
        screenViewpager.setBackgroundResource(android.R.color.transparent);
        screenViewpager.addOnPageChangeListener(this);

    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public ScreenViewpager getScreenViewpager() {
        return screenViewpager;
    }

    /**
     * 从窗口中移除该view
     */
    public void removeFromWindow() {
        // The view is hidden, then removed at once. Any exception, such as for a view not attached
        // to this window manager, is printed and swallowed, so a second call does not throw.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            this.setVisibility(GONE);
            windowManager.removeViewImmediate(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean stop;

        /**
         * 预览模式下的回退事件只隐藏view
         */
        if (preview && event.getKeyCode() == KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_UP) {
            // Only ACTION_UP of Back counts, so the down event still takes normal dispatch. The up
            // event is consumed by returning true.
            removeFromWindow();
            stop=true;
        } else {
            stop = super.dispatchKeyEvent(event);
        }
        return stop;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // Hides the status and navigation bars each time the view becomes visible.
            setSystemUiVisibility(SYSTEM_UI_FLAG_IMMERSIVE | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Reaching page 0 hides the lock screen; other pages do nothing.
        if (position==0){
            ScreenLockManager.hide(context);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
