/*
 * Holds one visibility flag. The no-argument constructor leaves it true, the other constructor
 * sets it, and no setter exists.
 */
package com.teltator.alarmclock.bean.Event;

/**
 * desc   : 用于Fragment可见状态的切换
 */
public class FragmentUserVisibleEvent {

    private boolean isVisible = true;

    public FragmentUserVisibleEvent() {
    }

    public FragmentUserVisibleEvent(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public boolean getVisible() {
        return isVisible;
    }
}
