/*
 * Pairs a list position with an AlarmClock; the position can be changed through setPosition, while
 * the alarm reference is fixed once constructed.
 */
package com.teltator.alarmclock.bean.Event;

import com.teltator.alarmclock.bean.AlarmClock;

public class AlarmClockDeleteEvent{
    private int mPosition;
    private AlarmClock mAlarmClock;

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public AlarmClockDeleteEvent(int position, AlarmClock alarmClock) {
        this.mPosition = position;
        this.mAlarmClock = alarmClock;
    }

    public AlarmClock getAlarmClock() {
        return mAlarmClock;
    }
}
