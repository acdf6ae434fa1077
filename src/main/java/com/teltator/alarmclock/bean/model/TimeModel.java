package com.teltator.alarmclock.bean.model;

/**
 * Mode of the clock screen: countdown timer or stopwatch.
 */
public enum TimeModel {
    Timer,//倒计时
    StopWatch,//秒表
}
