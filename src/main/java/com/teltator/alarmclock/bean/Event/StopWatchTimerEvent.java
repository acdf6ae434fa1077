/*
 * Holds one flag that defaults to true. The second constructor sets it, and nothing changes it
 * afterward.
 */
package com.teltator.alarmclock.bean.Event;

public class StopWatchTimerEvent {

    private boolean isStopWatch = true;

    public StopWatchTimerEvent() {
    }

    public StopWatchTimerEvent(boolean isStopWatch) {
        this.isStopWatch = isStopWatch;
    }

    public boolean getStopWatch() {
        return isStopWatch;
    }
}
