package com.teltator.alarmclock.bean;

/**
 * The ring currently picked in the ring picker, one for the whole process. The picker's pages
 * write it as rows are picked, and the picker returns it on confirm.
 */
public class RingSelectItem {

    private static RingSelectItem instance;

    /**
     * 铃声名称
     */
    private String name;
    /**
     * 铃声地址
     */
    private String url;
    /**
     * 铃声所在页
     */
    private int ringPager;

    private RingSelectItem() {
    }

    public static RingSelectItem getInstance() {
        if (instance == null) {
            instance = new RingSelectItem();
        }
        return instance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRingPager() {
        return ringPager;
    }

    public void setRingPager(int ringPager) {
        this.ringPager = ringPager;
    }
}
