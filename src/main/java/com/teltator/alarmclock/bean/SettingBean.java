package com.teltator.alarmclock.bean;

/**
 * One row of a settings choice dialog. id is the value the row stands for (minutes, times, week
 * day...), or 0 for the title row.
 */
public class SettingBean {
    private int id;
    private String title;
    /**
     * Whether the row shows the selected check image.
     */
    private boolean select;

    public SettingBean(int id, String title, boolean select) {
        this.id = id;
        this.title = title;
        this.select = select;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
