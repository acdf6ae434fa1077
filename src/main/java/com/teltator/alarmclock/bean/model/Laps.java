/*
 * Lap list kept newest first, so index 0 is the lap in progress.
 */
package com.teltator.alarmclock.bean.model;

import java.util.LinkedList;

public class Laps extends LinkedList<Lap> {

    static final long serialVersionUID = -1L;

    public Lap getCurrentLap() {
        return (get(0));
    }
}
