/*
 * Holds one recording row for the batch-delete list. The path and name are fixed at construction,
 * and the selected flag is the only state that changes, through setSelected.
 */
package com.teltator.alarmclock.bean;

/**
 * 录音列表中的一项：录音地址、录音名称、是否被选中
 */
public class RecordDeleteItem {
    /**
     * 录音文件的绝对路径
     */
    private String ringUrl;
    /**
     * 录音名称（去掉后缀名）
     */
    private String ringName;
    /**
     * 是否被选中
     */
    private boolean selected;

    public RecordDeleteItem(String ringUrl, String ringName, boolean selected) {
        this.ringUrl = ringUrl;
        this.ringName = ringName;
        this.selected = selected;
    }

    public String getRingUrl() {
        return ringUrl;
    }

    public String getRingName() {
        return ringName;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Changes this object in place, so any list holding the item sees the new flag at once.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
