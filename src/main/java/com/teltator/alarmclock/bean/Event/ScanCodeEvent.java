/*
 * Wraps one image URL string, fixed at construction because there is no setter.
 */
package com.teltator.alarmclock.bean.Event;

public class ScanCodeEvent {
    private String mImageUrl;
    public String getImageUrl(){return mImageUrl;}

    public ScanCodeEvent(String imageUrl){
        this.mImageUrl = imageUrl;
    }
}
