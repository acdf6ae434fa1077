/*
 * A lock-screen page that only inflates screen_left_view into itself. It keeps the Context and
 * ViewPager it is given but adds no behaviour.
 */
package com.teltator.alarmclock.view.screenlock.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.teltator.alarmclock.R;

public class ScreenLeftView extends FrameLayout {
    private Context context;
    private ViewPager viewPager;
    public ScreenLeftView(Context context, ViewPager viewPager) {
        super(context);
        this.context = context;
        this.viewPager = viewPager;
        LayoutInflater.from(this.context).inflate(R.layout.screen_left_view,this);
    }
}
