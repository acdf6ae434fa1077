/*
 * Wraps one logo path string that is set at construction and has no setter, so it never changes.
 */
package com.teltator.alarmclock.bean.Event;

/**
 * desc   : 接收使用的Logo路径
 */
public class QRcodeLogoEvent {
    public String getLogoPath() {
        return mLogoPath;
    }

    private String mLogoPath;

    public QRcodeLogoEvent(String logoPath) {
        this.mLogoPath = logoPath;
    }
}
