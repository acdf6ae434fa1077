/*
 * Holds one background flag that is false when built with no arguments. The second constructor
 * sets it, and there is no setter.
 */
package com.teltator.alarmclock.bean.Event;

/**
 * desc   : 判断是否切换到后台
 */
public class TimingGoBackgroundEvent {

    private boolean isGoBackground = false;

    public TimingGoBackgroundEvent() {
    }

    public TimingGoBackgroundEvent(boolean isGoBackground) {
        this.isGoBackground = isGoBackground;
    }

    public boolean getIsGoBackground() {
        return isGoBackground;
    }

}
