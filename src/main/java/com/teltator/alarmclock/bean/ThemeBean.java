package com.teltator.alarmclock.bean;

/**
 * One cell of the theme grid: its id ("lock_1".."lock_15"), the bundled thumbnail it shows and
 * the wallpaper URL from the fetched theme list (empty until the list is fetched).
 */
public class ThemeBean {
    private String themeId;
    private int loadId;
    private String imageUrl;

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public int getLoadId() {
        return loadId;
    }

    public void setLoadId(int loadId) {
        this.loadId = loadId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
