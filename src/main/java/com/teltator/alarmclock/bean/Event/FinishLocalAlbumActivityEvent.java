/*
 * Fieldless class; an instance carries no data, so only its type identifies it.
 */
package com.teltator.alarmclock.bean.Event;

/**
 * desc   : 结束本地相册页面的Event
 */
public class FinishLocalAlbumActivityEvent {
    public FinishLocalAlbumActivityEvent() {
    }
}
