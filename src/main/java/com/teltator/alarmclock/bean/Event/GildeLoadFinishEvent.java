/*
 * Holds one success flag that defaults to false. An instance built without arguments therefore
 * reads as not successful, and no setter can change it later.
 */
package com.teltator.alarmclock.bean.Event;

/**
 * desc   : Glide加载完成的Event
 */
public class GildeLoadFinishEvent {
    private boolean isLoadSuccess = false;

    public GildeLoadFinishEvent() {

    }

    public GildeLoadFinishEvent(boolean isLoadSuccess) {
        this.isLoadSuccess = isLoadSuccess;

    }

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }
}
