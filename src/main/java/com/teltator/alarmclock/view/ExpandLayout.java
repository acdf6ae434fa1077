/*
 * Shows or hides the layout by animating its own layout height between 0 and a stored full height.
 * That height comes from a measurement posted at construction, or from a screen-sized measure in
 * setExpanded if it is still 0. expand, collapse and toggle animate over half the configured
 * duration, which gives 150 ms with the 300 ms default. setExpanded animates only when the state
 * actually changes, while expand and collapse always run.
 */
package com.teltator.alarmclock.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.alarm.LogUtil;

public class ExpandLayout extends RelativeLayout {
    /**
     * Full height in pixels, used as the animation end point; 0 means it has not been measured
     * yet.
     */
    private int height;
    private boolean expanded;
    private long animationDuration;
    private View targetView;

    public ExpandLayout(Context context) {
        this(context, null);
    }

    public ExpandLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        targetView = this;
        // Starts expanded, so the first collapse animates from the full height down to 0.
        expanded = true;
        animationDuration = 300;
        measureHeight();
    }

    /**
     * If the posted measurement has not set a height yet, the view is measured against the screen
     * size. A change of state takes 10 ms, halved to 5 ms by animateExpand, so it looks instant.
     */
    public void setExpanded(boolean expanded, Activity activity) {
        boolean changed = this.expanded != expanded;
        this.expanded = expanded;
        if (height == 0) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int parentWidth = size.x;
            int parentHeight = size.y;
            this.targetView.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST));
            height = targetView.getMeasuredHeight();
            LogUtil.debug("布局高度=====", "viewHeight" +height);
        }
        if (changed) {
            animateExpand(10L);
        }
    }

    public void setAnimationDuration(long millis) {
        this.animationDuration = millis;
    }

    private void measureHeight() {
        // Posted so that it runs after the view has had a layout pass and has a measured height; a
        // height already set by setExpanded is kept.
        targetView.post(new Runnable() {
            @Override
            public void run() {
                    if (height <= 0) {
                            height = targetView.getMeasuredHeight();
                        LogUtil.debug( "布局高度", "viewHeight" +height+""+"height");
                    }
                }

        });
    }

    /**
     * Needs layout params, so the view must already be attached to a parent; the height is in
     * pixels.
     */
    public static void setViewHeight(View v, final int height) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height = height;
        v.requestLayout();
    }

    private void animateExpand(long millis) {
        ValueAnimator valueAnimator;
        if (expanded) {
            valueAnimator = ValueAnimator.ofFloat(0, height);
        } else {
            valueAnimator = ValueAnimator.ofFloat(height, 0);
        }
        // Each call starts a new animator and none already running is stopped, so overlapping
        // calls both write the height until they finish.
        valueAnimator.setDuration(millis / 2);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Truncated to whole pixels on every frame; the last frame lands on 0 or on the
                // full height.
                setViewHeight(targetView, (int) value);
            }
        });
        valueAnimator.start();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void collapse() {
        expanded = false;
        animateExpand(animationDuration);
    }

    public void expand() {
        expanded = true;
        animateExpand(animationDuration);
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }
}
