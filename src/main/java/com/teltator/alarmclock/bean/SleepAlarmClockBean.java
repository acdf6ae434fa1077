/*
 * Carries the settings of one sleep alarm: bed and wake times, a week string, the reminder lead,
 * ring, volume and repeat. It can be passed between Android components as a Parcelable. All fields
 * are plain mutable values with getters and setters, and none of them is validated. writeToParcel
 * and the Parcel constructor must stay in step, because a Parcel stores values by position only,
 * with no field names.
 */
package com.teltator.alarmclock.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SleepAlarmClockBean implements Parcelable {
    /**
     * 闹钟id，用于判断要更新的闹钟
     */
    private int id;
    /**
     * 是否是入睡闹钟
     */
    private boolean isBedAlarm;
    /**
     * 入睡提醒时间
     */
    private long bedTime;
    /**
     * 起床时间
     */
    private long wakeTime;
    /**
     * 重复周期
     */
    private String week;

    /**
     * 提前入睡提醒时间
     */
    private int bedTimeReminder;
    /**
     * 提醒铃声
     */
    private String remindRing;
    /**
     * 音量大小
     */
    private int volume;

    private int ringPager;

    private String ringUrl;

    /**
     * 是否重复
     */
    private String repeat;

    public SleepAlarmClockBean() {
    }

    /**
     * The parameters list wakeTime before bedTime, the reverse of the field order, so callers must
     * pass the two times in that order. Swapping them compiles silently because both are long.
     */
    public SleepAlarmClockBean(int id, boolean isBedAlarm, long wakeTime, long bedTime, String week, int bedTimeReminder, String remindRing, int volume, int ringPager, String ringUrl , String repeat) {
        this.id = id;
        this.isBedAlarm = isBedAlarm;
        this.bedTime = bedTime;
        this.wakeTime = wakeTime;
        this.week = week;
        this.bedTimeReminder = bedTimeReminder;
        this.remindRing = remindRing;
        this.volume = volume;
        this.ringPager = ringPager;
        this.ringUrl = ringUrl;
        this.repeat = repeat;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor; the bean holds only primitives and
        // strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, isBedAlarm, wakeTime, bedTime, week, bedTimeReminder, remindRing,
        // volume, ringPager, ringUrl, repeat. The Parcel constructor must read in exactly this
        // order. Inserting a field in only one of the two places shifts every later value, for
        // example reading a long where an int was written.
        dest.writeInt(this.id);
        // Parcel has no boolean write here, so the flag is written as byte 1 or 0. The reader
        // treats any nonzero byte as true.
        dest.writeByte(this.isBedAlarm ? (byte) 1 : (byte) 0);
        dest.writeLong(this.wakeTime);
        dest.writeLong(this.bedTime);
        // writeString accepts null, and readString gives null back, so unset string fields survive
        // the round trip.
        dest.writeString(this.week);
        dest.writeInt(this.bedTimeReminder);
        dest.writeString(this.remindRing);
        dest.writeInt(this.volume);
        dest.writeInt(this.ringPager);
        dest.writeString(this.ringUrl);
        dest.writeString(this.repeat);
    }

    /**
     * Rebuilds the bean from a Parcel, reading each value in the same sequence writeToParcel wrote
     * it. Only CREATOR calls this constructor.
     */
    protected SleepAlarmClockBean(Parcel in) {
        this.id = in.readInt();
        this.isBedAlarm = in.readByte() != 0;
        this.wakeTime = in.readLong();
        this.bedTime = in.readLong();
        this.week = in.readString();
        this.bedTimeReminder = in.readInt();
        this.remindRing = in.readString();
        this.volume = in.readInt();
        this.ringPager = in.readInt();
        this.ringUrl  = in.readString();
        this.repeat = in.readString();
    }

    /**
     * Android looks up this public static field by the exact name CREATOR to rebuild instances
     * from a Parcel. Renaming it or making it non-static breaks unparceling.
     */
    public static final Parcelable.Creator<SleepAlarmClockBean> CREATOR = new Parcelable.Creator<SleepAlarmClockBean>() {
        @Override
        public SleepAlarmClockBean createFromParcel(Parcel source) {
            return new SleepAlarmClockBean(source);
        }

        @Override
        public SleepAlarmClockBean[] newArray(int size) {
            // Returns an array of the requested size, with every slot null; the framework fills
            // the slots itself.
            return new SleepAlarmClockBean[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isBedAlarm() {
        return isBedAlarm;
    }

    public void setBedAlarm(boolean bedAlarm) {
        isBedAlarm = bedAlarm;
    }

    public long getBedTime() {
        return bedTime;
    }

    public void setBedTime(long bedTime) {
        this.bedTime = bedTime;
    }

    public long getWakeTime() {
        return wakeTime;
    }

    public void setWakeTime(long wakeTime) {
        this.wakeTime = wakeTime;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public int getBedTimeReminder() {
        return bedTimeReminder;
    }

    public void setBedTimeReminder(int bedTimeReminder) {
        this.bedTimeReminder = bedTimeReminder;
    }

    public String getRemindRing() {
        return remindRing;
    }

    public void setRemindRing(String remindRing) {
        this.remindRing = remindRing;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getRingPager() {
        return ringPager;
    }

    public void setRingPager(int ringPager) {
        this.ringPager = ringPager;
    }

    public String getRingUrl() {
        return ringUrl;
    }

    public void setRingUrl(String ringUrl) {
        this.ringUrl = ringUrl;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }
}
