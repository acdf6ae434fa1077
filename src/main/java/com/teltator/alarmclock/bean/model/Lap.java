/*
 * Times one lap from millisecond timestamps handed in by its Session, which starts it, pauses and
 * resumes it through doStop and doContinue, and ends it with doComplete or doCompleteWhenStopped.
 * Paused spans collect in totalTimeStopped and are subtracted from wall time, and no clock is read
 * here. A completed lap keeps its final time and text plus the session total at that moment. It
 * compares its final time with the session's average and target through the session reference.
 */
package com.teltator.alarmclock.bean.model;

import android.text.format.DateUtils;

import app.alarm.Stopwatch;

public class Lap {
    /**
     * Back-reference used only to read the session's average and target lap times when computing
     * differences.
     */
    private Session session;
    private long startTime;
    private long stopTime;
    /**
     * elapsedMillis, elapsedSeconds and millis are scratch values overwritten by each calculation
     * or formatting call, so they hold no lasting state.
     */
    private long elapsedMillis;
    private long elapsedSeconds;
    private long millis;
    private long finalTime;
    private String finalTimeText;
    /**
     * Sum of paused spans, grown by doContinue and doCompleteWhenStopped.
     */
    private long totalTimeStopped;
    private boolean isComplete;
    private String name;
    /**
     * Session total at the moment this lap completed; stays 0 until then.
     */
    private long totalElapsedTime;

    public Lap(Session session, long startTime) {
        this.session = session;
        this.startTime = startTime;
    }

    public void doStop(long stopTime) {
        this.stopTime = stopTime;
    }

    public void doContinue(long continueTime) {
        // Example: stopped at 5000 and continued at 7000 adds 2000; the stop moment is then
        // cleared.
        totalTimeStopped += continueTime - stopTime;
        stopTime = 0;
    }

    public void doComplete(long stopTime, long totalElapsedTime) {
        finalTime = getElapsedTime(stopTime);
        finalTimeText = getTimeText(stopTime);
        this.totalElapsedTime = totalElapsedTime;
        isComplete = true;
    }

    public void doCompleteWhenStopped(long stopTime, long totalElapsedTime) {
        // The lap is paused when it completes, so the open pause is counted before the final time
        // is taken; stopped at 8000 and completed at 11000 adds 3000.
        totalTimeStopped += stopTime - this.stopTime;
        finalTime = getElapsedTime(stopTime);
        finalTimeText = getTimeText(stopTime);
        this.totalElapsedTime = totalElapsedTime;
        isComplete = true;
    }

    public String getName() {
        return (name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getElapsedTime(long stopTime) {
        // Example: started at 1000, paused 2000 in total, queried at 10000 gives 10000 - 2000 -
        // 1000 = 7000.
        elapsedMillis = (stopTime - totalTimeStopped) - startTime;
        return (elapsedMillis);
    }

    public String getTimeText(long stopTime) {
        elapsedMillis = getElapsedTime(stopTime);
        return getFormattedTimeString(elapsedMillis);
    }

    public String getElapsedTotalTimeText() {
        // Empty until a complete method has stored a nonzero session total.
        return totalElapsedTime == 0 ? "" : getFormattedTimeString(totalElapsedTime);
    }

    public long getElapsedTotalTime() {
        return (totalElapsedTime);
    }

    public long getFinalTime() {
        return (finalTime);
    }

    public String getFinalTimeText() {
        return (finalTimeText);
    }

    /**
     * Positive when this lap was slower than the session average; finalTime is 0 until the lap
     * completes.
     */
    private long getDiffAverage() {
        return (finalTime - session.getAverageLapTime());
    }

    /**
     * The target comes from Session.getTargetLapTime, which returns the fastest completed lap's
     * final time, so the fastest lap itself gives 0.
     */
    private long getDiffTarget() {
        return (finalTime - session.getTargetLapTime());
    }

    public boolean isDiffAverageNegative() {
        return (getDiffAverage() < 0);
    }

    public boolean isDiffTargetNegative() {
        return (getDiffTarget() < 0);
    }

    public boolean isDiffTarget() {
        return (getDiffTarget() == 0);
    }

    public boolean isDiffAverage() {
        return (getDiffAverage() == 0);
    }

    /**
     * Empty until the lap is complete; the sign is dropped here and reported by
     * isDiffAverageNegative instead.
     */
    public String getDiffAverageText() {
        String diffAverageText = "";

        if (isComplete) {
            long diffTime = getDiffAverage();

            if (diffTime < 0) {
                diffTime *= -1;
            }

            // Example: final 12345 against an average of 13000 gives -655, made positive, so
            // seconds is 0 and the millisecond part is 655.
            long seconds = diffTime / 1000;
            long millisPart = diffTime % 1000;
            diffAverageText =
                    seconds + "." + Stopwatch.threeDigitFormat.format(millisPart);
            diffAverageText = padTimeString(new StringBuilder(diffAverageText)).toString();
        }
        return (diffAverageText);
    }

    /**
     * Live counterpart of getDiffTargetText for the running lap, measured at the given moment;
     * empty once the lap is complete.
     */
    public String getDiffTargetTextWhilstRunning(long stopTime) {
        String diffTargetText = "";

        if (!isComplete) {
            long diffTime = getElapsedTime(stopTime) - session.getTargetLapTime();

            if (diffTime < 0) {
                diffTime *= -1;
            }

            long seconds = diffTime / 1000;
            long millisPart = diffTime % 1000;
            diffTargetText =
                    seconds + "." + Stopwatch.threeDigitFormat.format(millisPart);
            diffTargetText = padTimeString(new StringBuilder(diffTargetText)).toString();
        }
        return (diffTargetText);
    }

    /**
     * Keeps the sign so callers can tell ahead from behind; returns 0 once the lap is complete.
     */
    public long getDiffTargetTimeWhilstRunning(long stopTime) {
        long diffTime = 0;

        if (!isComplete) {
            diffTime = getElapsedTime(stopTime) - session.getTargetLapTime();
        }

        return (diffTime);
    }

    public String getDiffTargetText() {
        String diffTargetText = "";

        if (isComplete) {
            long diffTime = getDiffTarget();

            if (diffTime < 0) {
                diffTime *= -1;
            }

            long seconds = diffTime / 1000;
            long millisPart = diffTime % 1000;
            diffTargetText =
                    seconds + "." + Stopwatch.threeDigitFormat.format(millisPart);
            diffTargetText = padTimeString(new StringBuilder(diffTargetText)).toString();
        }
        return (diffTargetText);
    }

    public boolean isComplete() {
        return (isComplete);
    }

    /**
     * Splits milliseconds into whole seconds for DateUtils.formatElapsedTime and a leftover part,
     * e.g. 65432 gives 65 seconds and 432.
     */
    private String getFormattedTimeString(long elapsedMillis) {
        this.elapsedMillis = elapsedMillis;
        elapsedSeconds = elapsedMillis / 1000;
        millis = elapsedMillis % 1000;

        StringBuilder sb = new StringBuilder(DateUtils.formatElapsedTime(elapsedSeconds))
                .append(".")
                .append(Stopwatch.threeDigitFormat.format(millis));
        padTimeString(sb);
        return sb.toString();
    }

    /**
     * Strings of 8, 9 or 11 characters all reach 12 characters through the prefix, and any other
     * length is left unchanged. The builder is changed in place and also returned.
     */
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
}
