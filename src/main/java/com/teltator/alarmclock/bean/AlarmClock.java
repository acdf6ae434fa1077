package com.teltator.alarmclock.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

/**
 * An alarm: stored as a LitePal row through DataSupport (AlarmClockRepository names the columns)
 * and passed between components as a Parcelable.
 */
public class AlarmClock extends DataSupport implements Parcelable {
    /**
     * Row id, the unique key of each alarm; also the alarm's PendingIntent request code
     */
    private int id;
    /**
     * Hour of day, 0-23
     */
    private int hour;
    /**
     * Minute, 0-59
     */
    private int minute;
    /**
     * Repeat text shown in the list, e.g. "Mon,Tue" or the repeat-once label
     */
    private String repeat;
    /**
     * Repeat days as "1,2,3" (1 = Monday ... 7 = Sunday); null for a one-off alarm
     */
    private String weeks;
    /**
     * Label
     */
    private String tag;
    /**
     * Ring name
     */
    private String ringName;
    /**
     * Ring address: "default_ring_url", "no_ring_url" or a URI
     */
    private String ringUrl;
    /**
     * Page of the ring picker the ring was chosen on
     */
    private int ringPager;
    /**
     * Ring volume
     */
    private int volume;
    /**
     * Whether it vibrates
     */
    private boolean vibrate;
    /**
     * Whether snooze is on
     */
    private boolean nap;
    /**
     * Snooze interval in minutes
     */
    private int napInterval;
    /**
     * Snooze count; 6 means unlimited
     */
    private int napTimes;
    /**
     * Weather prompt flag
     */
    private boolean weaPrompt;
    /**
     * Whether the alarm is switched on
     */
    private boolean onOff;
    /**
     * Dismiss method: alarm_default, alarm_shake, alarm_math or alarm_code
     */
    private String method;
    /**
     * Number of math problems
     */
    private int mathCount;
    /**
     * Number of shakes
     */
    private int shakeCount;
    /**
     * Whether the next ring is skipped
     */
    private boolean onJump;
    /**
     * Math difficulty, 1-4
     */
    private int mathLevel;
    /**
     * Auto snooze after this many minutes; 100 = off
     */
    private int autoClose;
    /**
     * Minutes before the ring that the next alarm is shown; 100 = off
     */
    private int alarmRemind;
    /**
     * Gradual volume length in seconds; 100 = off
     */
    private int graduallyLength;

    public AlarmClock() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor. id is included so an edited copy is
        // written back to its own row.
        dest.writeInt(this.id);
        dest.writeInt(this.hour);
        dest.writeInt(this.minute);
        dest.writeString(this.repeat);
        dest.writeString(this.weeks);
        dest.writeString(this.tag);
        dest.writeString(this.ringName);
        dest.writeString(this.ringUrl);
        dest.writeInt(this.ringPager);
        dest.writeInt(this.volume);
        dest.writeByte(this.vibrate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.nap ? (byte) 1 : (byte) 0);
        dest.writeInt(this.napInterval);
        dest.writeInt(this.napTimes);
        dest.writeByte(this.weaPrompt ? (byte) 1 : (byte) 0);
        dest.writeByte(this.onOff ? (byte) 1 : (byte) 0);
        dest.writeString(this.method);
        dest.writeInt(this.mathCount);
        dest.writeInt(this.shakeCount);
        dest.writeByte(this.onJump ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mathLevel);
        dest.writeInt(this.autoClose);
        dest.writeInt(this.alarmRemind);
        dest.writeInt(this.graduallyLength);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected AlarmClock(Parcel in) {
        this.id = in.readInt();
        this.hour = in.readInt();
        this.minute = in.readInt();
        this.repeat = in.readString();
        this.weeks = in.readString();
        this.tag = in.readString();
        this.ringName = in.readString();
        this.ringUrl = in.readString();
        this.ringPager = in.readInt();
        this.volume = in.readInt();
        this.vibrate = in.readByte() != 0;
        this.nap = in.readByte() != 0;
        this.napInterval = in.readInt();
        this.napTimes = in.readInt();
        this.weaPrompt = in.readByte() != 0;
        this.onOff = in.readByte() != 0;
        this.method = in.readString();
        this.mathCount = in.readInt();
        this.shakeCount = in.readInt();
        this.onJump = in.readByte() != 0;
        this.mathLevel = in.readInt();
        this.autoClose = in.readInt();
        this.alarmRemind = in.readInt();
        this.graduallyLength = in.readInt();
    }

    public static final Parcelable.Creator<AlarmClock> CREATOR = new Parcelable.Creator<AlarmClock>() {
        @Override
        public AlarmClock createFromParcel(Parcel source) {
            return new AlarmClock(source);
        }

        @Override
        public AlarmClock[] newArray(int size) {
            return new AlarmClock[size];
        }
    };

    /**
     * id has a getter but no setter: LitePal writes it when the row is saved.
     */
    public int getId() {
        return id;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getRingName() {
        return ringName;
    }

    public void setRingName(String ringName) {
        this.ringName = ringName;
    }

    public String getRingUrl() {
        return ringUrl;
    }

    public void setRingUrl(String ringUrl) {
        this.ringUrl = ringUrl;
    }

    public int getRingPager() {
        return ringPager;
    }

    public void setRingPager(int ringPager) {
        this.ringPager = ringPager;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public boolean isNap() {
        return nap;
    }

    public void setNap(boolean nap) {
        this.nap = nap;
    }

    public int getNapInterval() {
        return napInterval;
    }

    public void setNapInterval(int napInterval) {
        this.napInterval = napInterval;
    }

    public int getNapTimes() {
        return napTimes;
    }

    public void setNapTimes(int napTimes) {
        this.napTimes = napTimes;
    }

    public boolean isWeaPrompt() {
        return weaPrompt;
    }

    public boolean isOnOff() {
        return onOff;
    }

    public void setOnOff(boolean onOff) {
        this.onOff = onOff;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getMathCount() {
        return mathCount;
    }

    public void setMathCount(int mathCount) {
        this.mathCount = mathCount;
    }

    public int getShakeCount() {
        return shakeCount;
    }

    public void setShakeCount(int shakeCount) {
        this.shakeCount = shakeCount;
    }

    public boolean isOnJump() {
        return onJump;
    }

    public void setOnJump(boolean onJump) {
        this.onJump = onJump;
    }

    public int getMathLevel() {
        return mathLevel;
    }

    public void setMathLevel(int mathLevel) {
        this.mathLevel = mathLevel;
    }

    public int getAutoClose() {
        return autoClose;
    }

    public void setAutoClose(int autoClose) {
        this.autoClose = autoClose;
    }

    public int getAlarmRemind() {
        return alarmRemind;
    }

    public void setAlarmRemind(int alarmRemind) {
        this.alarmRemind = alarmRemind;
    }

    public int getGraduallyLength() {
        return graduallyLength;
    }

    public void setGraduallyLength(int graduallyLength) {
        this.graduallyLength = graduallyLength;
    }
}
