package com.teltator.alarmclock.bean.model;

/**
 * One entry of a Session's stats list: a stat's name ("Slowest", "Average"...) and its time text.
 */
public class NameValue {
    private String name;
    private String value;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
