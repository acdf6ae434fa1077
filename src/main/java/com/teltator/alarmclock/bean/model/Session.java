/*
 * Runs a lap stopwatch from caller-supplied millisecond timestamps. doStart opens the first lap,
 * doStop and doContinue pause and resume both the session and its current lap, and doLap or
 * doLapWhenStopped close the current lap and open the next at the same instant. Pause time builds
 * up in totalTimeStopped and is subtracted from wall time for the session total. Each completed
 * lap triggers calculateStats, which rebuilds slowest, fastest, average and range and refills the
 * stats list. doStart must come before any call that reaches getCurrentLap.
 */
package com.teltator.alarmclock.bean.model;

import android.text.format.DateUtils;

import app.alarm.Stopwatch;

import java.util.LinkedList;

public class Session {
    /**
     * Newest lap first; every Lap created here holds a back-reference to this session.
     */
    private Laps laps = new Laps();
    private long startTime;
    private long stopTime;
    private long totalTimeStopped;
    private long elapsedMillis;
    private long elapsedSeconds;
    private long millis;
    /**
     * Default 15 seconds; only getTargetLapTimeText reads this field, while getTargetLapTime
     * returns the fastest lap's time.
     */
    private long targetLapTime = 15 * 1000;
    private long averageLapTime;
    private long range;
    private Lap slowestLap;
    private Lap fastestLap;
    /**
     * The same list instance for the whole session; createStatsList clears and refills it, so a
     * caller holding it from getStats sees each update.
     */
    LinkedList<NameValue> stats = new LinkedList<NameValue>();

    public Session() {
        createStatsList();
    }

    public String getTimeText(long stopTime) {
        elapsedMillis = getTime(stopTime);
        elapsedSeconds = elapsedMillis / 1000;
        millis = elapsedMillis % 1000;

        StringBuilder sb = new StringBuilder(DateUtils.formatElapsedTime(elapsedSeconds))
                .append(".")
                .append(Stopwatch.threeDigitFormat.format(millis));
        padTimeString(sb);
        return sb.toString();
    }

    private StringBuilder padTimeString(StringBuilder sb) {
        // Pad the time
        if (sb.length() == 8) {
            sb.insert(0, "00:0");
        } else if (sb.length() == 9) {
            sb.insert(0, "00:");
        } else if (sb.length() == 11) {
            sb.insert(0, "0");
        }
        return sb;
    }

    /**
     * Example: started at 0, paused 4000 in total, queried at 14000 gives 10000.
     */
    public long getTime(long stopTime) {
        elapsedMillis = (stopTime - totalTimeStopped) - startTime;
        return (elapsedMillis);
    }

    public LinkedList<Lap> getLaps() {
        return (laps);
    }

    /**
     * Earlier laps are not cleared here; doReset does that.
     */
    public void doStart(long startTime) {
        this.startTime = startTime;

        Lap lap = new Lap(this, startTime);
        laps.addFirst(lap);
    }

    public void doStop(long stopTime) {
        this.stopTime = stopTime;

        Lap lap = getCurrentLap();
        lap.doStop(stopTime);
    }

    public long getStartTime() {
        return (startTime);
    }

    public long getStopTime() {
        return (stopTime);
    }

    /**
     * Session and lap get the same continue time, so their pause totals stay in step; paused at
     * 10000 and continued at 13000 adds 3000 to each.
     */
    public void doContinue(long continueTime) {
        // Mark any time spent paused
        totalTimeStopped += continueTime - stopTime;
        stopTime = 0;

        Lap lap = getCurrentLap();
        lap.doContinue(continueTime);
    }

    public void doReset() {
        startTime = 0;
        stopTime = 0;
        totalTimeStopped = 0;
        fastestLap = null;
        slowestLap = null;
        averageLapTime = 0;

        // Clearing the laps first makes createStatsList fill blank values.
        laps.clear();
        createStatsList();
    }

    public void doLap(long stopTime) {
        Lap lap = getCurrentLap();
        // The lap stores the session total at this moment alongside its own time.
        lap.doComplete(stopTime, getTime(stopTime));

        // Runs after completion so the just-finished lap is counted, which also gives the average
        // at least one lap.
        calculateStats();

        // The next lap starts where this one ended, so no time falls between laps.
        lap = new Lap(this, stopTime);
        laps.addFirst(lap);
    }

    public void doLapWhenStopped(long stopTime) {
        // Example: paused at 10000 and lapped at 14000 adds 4000, so getTime below already leaves
        // out the pause.
        totalTimeStopped += stopTime - this.stopTime;
        // The pause up to the lap is counted now, so the next doContinue counts only the rest.
        this.stopTime = stopTime;

        Lap lap = getCurrentLap();
        lap.doCompleteWhenStopped(stopTime, getTime(stopTime));

        calculateStats();

        lap = new Lap(this, stopTime);
        // The new lap starts paused, so the next doContinue adds to it only the pause after the
        // lap.
        lap.doStop(stopTime);
        laps.addFirst(lap);
    }

    public Lap getCurrentLap() {
        return (laps.getCurrentLap());
    }

    public long getTargetLapTime() {
        // Returns the fastest completed lap's final time, not the targetLapTime field; fastestLap
        // is null until a lap has completed.
        return getFastestLap().getFinalTime();
    }

    public String getTargetLapTimeText() {
        long targetLapTime = this.targetLapTime;

        if (targetLapTime < 0) {
            targetLapTime *= -1;
        }

        // Example: 15000 gives 15 whole seconds and a millisecond part of 0.
        long millisPart = targetLapTime % 1000;
        String targetLapTimeText =
                (targetLapTime / 1000) + "." + Stopwatch.threeDigitFormat.format(millisPart);
        targetLapTimeText = padTimeString(new StringBuilder(targetLapTimeText)).toString();
        return (targetLapTimeText);
    }

    public void setTargetLapTime(long t) {
        this.targetLapTime = t;
    }

    public long getAverageLapTime() {
        return (averageLapTime);
    }

    public String getAverageLapTimeText() {
        elapsedMillis = averageLapTime;
        elapsedSeconds = elapsedMillis / 1000;
        millis = elapsedMillis % 1000;

        StringBuilder sb = new StringBuilder(DateUtils.formatElapsedTime(elapsedSeconds))
                .append(".")
                .append(Stopwatch.threeDigitFormat.format(millis));
        padTimeString(sb);
        return sb.toString();
    }

    public String getRangeText() {
        elapsedMillis = range;
        elapsedSeconds = elapsedMillis / 1000;
        millis = elapsedMillis % 1000;
        StringBuilder sb = new StringBuilder(DateUtils.formatElapsedTime(elapsedSeconds))
                .append(".")
                .append(Stopwatch.threeDigitFormat.format(millis));
        padTimeString(sb);
        return sb.toString();
    }

    public long getRange() {
        return (range);
    }

    public Lap getSlowestLap() {
        return (slowestLap);
    }

    public Lap getFastestLap() {
        return (fastestLap);
    }

    private void calculateStats() {
        slowestLap = null;
        fastestLap = null;
        averageLapTime = 0;

        long total = 0;
        int completedLaps = 0;

        for (Lap lap : laps) {
            if (lap.isComplete()) {
                // Calculate the slowest and fastest laps.
                if ((slowestLap == null) || (lap.getFinalTime() > slowestLap.getFinalTime())) {
                    slowestLap = lap;
                }

                if ((fastestLap == null) || (lap.getFinalTime() < fastestLap.getFinalTime())) {
                    fastestLap = lap;
                }

                // Calculate the average time
                total += lap.getFinalTime();
                completedLaps++;
            }
        }

        // Integer division truncates, e.g. laps of 10001 and 10002 give 20003 / 2 = 10001;
        // completedLaps is at least 1 because both callers complete a lap first.
        averageLapTime = total / completedLaps;

        // Calculate range
        range = slowestLap.getFinalTime() - fastestLap.getFinalTime();

        // Calculate stats list
        createStatsList();
    }

    /**
     * Always four entries in the order Slowest, Average, Fastest, Range; with no laps the values
     * are blank.
     */
    private void createStatsList() {
        stats.clear();

        if (getLaps().size() < 1) {
            stats.add(new NameValue("Slowest", ""));
            stats.add(new NameValue("Average", ""));
            stats.add(new NameValue("Fastest", ""));
            stats.add(new NameValue("Range", ""));
        } else {
            stats.add(new NameValue("Slowest", getSlowestLap().getFinalTimeText()));
            stats.add(new NameValue("Average", getAverageLapTimeText()));
            stats.add(new NameValue("Fastest", getFastestLap().getFinalTimeText()));
            stats.add(new NameValue("Range", getRangeText()));
        }
    }

    public LinkedList<NameValue> getStats() {
        return (stats);
    }
}
