/*
 * An empty FrameLayout built with a null Context through a protected constructor.
 */
package com.teltator.alarmclock.view.screenlock.view;

import android.widget.FrameLayout;

public class ScreenRightView extends FrameLayout {
    protected ScreenRightView() {
        super(null);
    }
}
