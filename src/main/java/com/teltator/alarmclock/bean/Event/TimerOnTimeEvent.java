/*
 * Fieldless class; an instance carries no data, so only its type identifies it.
 */
package com.teltator.alarmclock.bean.Event;

/**
 * desc   : 计时器到时
 */
public class TimerOnTimeEvent {
    public TimerOnTimeEvent() { }
}
