/*
 * Wraps a ViewPager whose swiping can be switched off. While scrollable is false, move events are
 * filtered before the pager sees them. On the first page a move to the right is swallowed, and on
 * any other page every move is dropped. All other events, and leftward moves on the first page,
 * still reach the pager.
 */
package com.teltator.alarmclock.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止左右滑动的viewpager
 */

public class CanotSlidingViewpager extends ViewPager {
    public CanotSlidingViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanotSlidingViewpager(Context context) {
        super(context);
    }

    private float lastX;
    //是否可滑动
    private boolean scrollable=true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
       if(scrollable){
           return  super.dispatchTouchEvent(ev);
       }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:

                // lastX is updated only on this path, so each rightward test compares against the
                // previous passed-on move or the down event.
                if (getCurrentItem() == 0) {
                    if (ev.getX() - lastX > 0){
                        return true;
                    }
                } else {
                    return false;
                }

                lastX = ev.getX();
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 设置是否可滑动
     * @param scrollable
     */
    public void setScrollble(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
