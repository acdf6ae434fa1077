/*
 * Fieldless class; an instance carries no data, so only its type identifies it.
 */
package com.teltator.alarmclock.bean.Event;

public class TimerStartEvent {
    public TimerStartEvent() { }
}
