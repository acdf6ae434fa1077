/*
 * Records one sleep session: a creation time, bed and wake times, and an awaken flag. It extends
 * LitePal's DataSupport so instances can be stored as database rows, and it implements Parcelable
 * so it can be passed between components. The Parcel write and read sequences must match field for
 * field.
 */
package com.teltator.alarmclock.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

public class SleepStatisticsBean extends DataSupport implements Parcelable{
    /**
     * id，每条数据的唯一标识
     */
    private int id;
    /**
     * 创建的时间
     */
    private long time;
    /**
     * 是否完成睡眠
     */
    private boolean isAwaken;
    /**
     * 入睡时间
     */
    private long bedTime;
    /**
     * 起床时间
     */
    private long wakeTime;

    /**
     * The no-argument constructor leaves every field at its default: id 0, times 0, isAwaken
     * false.
     */
    public SleepStatisticsBean() {
    }

    /**
     * As in the constructor above, wakeTime comes before bedTime in the parameters. id is not set
     * here and stays 0.
     */
    public SleepStatisticsBean(long time, boolean isAwaken, long wakeTime, long bedTime) {
        this.time = time;
        this.isAwaken = isAwaken;
        this.bedTime = bedTime;
        this.wakeTime = wakeTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, time, isAwaken, wakeTime, bedTime, and the Parcel constructor
        // reads in the same order. isAwaken travels as byte 1 or 0, and any nonzero byte reads
        // back as true.
        dest.writeInt(this.id);
        dest.writeLong(this.time);
        dest.writeByte(this.isAwaken ? (byte) 1 : (byte) 0);
        dest.writeLong(this.wakeTime);
        dest.writeLong(this.bedTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads values positionally, mirroring writeToParcel. This is the only path in this class that
     * assigns id.
     */
    protected SleepStatisticsBean(Parcel in) {
        this.id = in.readInt();
        this.time = in.readLong();
        this.isAwaken = in.readByte() != 0;
        this.wakeTime = in.readLong();
        this.bedTime = in.readLong();
    }

    /**
     * Android finds this field by the exact name CREATOR when unparceling, so it must remain
     * public, static and final.
     */
    public static final Parcelable.Creator<SleepStatisticsBean> CREATOR = new Parcelable.Creator<SleepStatisticsBean>() {
        @Override
        public SleepStatisticsBean createFromParcel(Parcel source) {
            return new SleepStatisticsBean(source);
        }

        @Override
        public SleepStatisticsBean[] newArray(int size) {
            return new SleepStatisticsBean[size];
        }
    };

    /**
     * There is a getter for id but no setter, so outside the Parcel constructor this class never
     * assigns it.
     */
    public int getId() {
        return id;
    }
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isAwaken() {
        return isAwaken;
    }

    public void setAwaken(boolean awaken) {
        isAwaken = awaken;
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


    /**
     * Lists all five fields by name, with times shown as raw long values.
     */
    @Override
    public String toString() {
        return "SleepStatisticsBean{" +
                "id=" + id +
                ", time=" + time +
                ", isAwaken=" + isAwaken +
                ", bedTime=" + bedTime +
                ", wakeTime=" + wakeTime +
                '}';
    }
}
