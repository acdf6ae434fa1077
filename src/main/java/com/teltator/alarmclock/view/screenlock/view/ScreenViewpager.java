/*
 * Serves the lock screen's pages from one fixed array built in the constructor, so the adapter
 * never creates views; it only attaches and detaches the stored ones. Each page is created once
 * and reused, and keeps its state when the pager scrolls it away and back.
 */
package com.teltator.alarmclock.view.screenlock.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager of the lock screen, inflated from screen_lock_frame_layout. It builds its own two pages:
 * 0 the unlock page (ScreenLeftView), 1 the centre page (ScreenCenterView), and opens on page 1.
 */
public class ScreenViewpager extends ViewPager {
    private View[] pages;

    public ScreenViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new View[]{new ScreenLeftView(context, this), new ScreenCenterView(context, this)};
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The stored view is both the page and its key, which is why isViewFromObject
                // compares by identity.
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Called after setAdapter: with no adapter in place ViewPager ignores the request.
        setCurrentItem(1);
    }
}
