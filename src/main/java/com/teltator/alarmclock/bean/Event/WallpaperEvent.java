/*
 * Holds one app-wallpaper flag that defaults to false. Only the second constructor can set it
 * true.
 */
package com.teltator.alarmclock.bean.Event;

public class WallpaperEvent {

    private boolean mIsAppWallpaper = false;

    public WallpaperEvent() {
    }

    public WallpaperEvent(boolean isAppWallpaper) {
        this.mIsAppWallpaper = isAppWallpaper;
    }

    public boolean isAppWallpaper() {
        return mIsAppWallpaper;
    }
}
