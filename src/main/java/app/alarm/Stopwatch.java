/*
 * Stopwatch state machine over a Session: each action forwards the current time to the session and
 * then sets state to 0 for reset, 1 for running or 2 for stopped. The caller supplies every
 * timestamp, so readings are only consistent if one clock is used throughout. The text and
 * elapsed-time getters compute from the session at the given time.
 */
package app.alarm;

import com.teltator.alarmclock.bean.model.Lap;
import com.teltator.alarmclock.bean.model.Session;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;

public class Stopwatch {
	/**
	 * SimpleDateFormat and DecimalFormat are not thread-safe, so these shared instances should be
	 * used from a single thread.
	 */
	public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss.SSS");
	public static final SimpleDateFormat dateMinuteFormat = new SimpleDateFormat("EEE d MMM yyyy HH:mm");
	public static final DecimalFormat twoDigitFormat = new DecimalFormat("00");
	public static final DecimalFormat threeDigitFormat = new DecimalFormat("000");

	private Session session;
	private int state;

	public Stopwatch() {
		this.session = new Session();
		this.state = 0;
	}


	public void start(long currentTime) {
		this.session.doStart(currentTime);
		this.state = 1;
	}

	public void stop(long currentTime) {
		this.session.doStop(currentTime);
		this.state = 2;
	}

	public void resume(long currentTime) {
		this.session.doContinue(currentTime);
		this.state = 1;
	}

	public void reset() {
		this.session.doReset();
		this.state = 0;

	}

	/**
	 * Taking a lap leaves the stopwatch running, while lapWhenStopped keeps it stopped.
	 */
	public void lap(long currentTime) {
		this.session.doLap(currentTime);
		this.state = 1;
	}

	public void lapWhenStopped(long currentTime) {
		this.session.doLapWhenStopped(currentTime);
		this.state = 2;
	}

	public boolean isRunning() {
		return this.state == 1;
	}

	public boolean isReset() {
		return this.state == 0;
	}

	public boolean isStopped() {
		return this.state == 2;
	}

	/**
	 * Reads the time of the lap in progress.
	 */
	public String getCurrentLapText(long currentTime) {
		return this.session.getCurrentLap().getTimeText(currentTime);
	}

	public String getTimeText(long currentTime) {
		return this.session.getTimeText(currentTime);
	}

	public long getElapsedTime(long currentTime) {
		return this.session.getTime(currentTime);
	}

	public LinkedList<Lap> getLaps() {
		return this.session.getLaps();
	}

	public long getStopTime() {
		return this.session.getStopTime();
	}
}
