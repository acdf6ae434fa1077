/*
 * Persists AlarmClock rows through LitePal. The constructor opens or creates the database once,
 * save inserts a new row, and update rewrites every listed column of an existing row by its id.
 * The two setters change a single flag column by id without loading the row, and loadAll returns
 * all alarms sorted by time of day.
 */
package app.alarm;

import android.content.ContentValues;

import com.teltator.alarmclock.bean.AlarmClock;

import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class AlarmClockRepository {
	private static AlarmClockRepository instance;

	private AlarmClockRepository() {
		// Forces the database and its tables to exist before any query runs.
		Connector.getDatabase();
	}

	public synchronized static AlarmClockRepository getInstance() {
		if (instance == null) {
			instance = new AlarmClockRepository();
		}
		return instance;
	}

	public boolean save(AlarmClock attrs) {
		// Returns false for null without touching the database; otherwise returns the result of
		// saveFast.
		return attrs != null && attrs.saveFast();
	}

	public void update(AlarmClock attrs) {
		if (attrs != null) {
			ContentValues values = toContentValues(attrs);
			DataSupport.update(AlarmClock.class, values, attrs.getId());
		}
	}

	public void setOnOff(boolean isOnOff, int id) {
		ContentValues values = new ContentValues();
		values.put("onOff", isOnOff);
		DataSupport.update(AlarmClock.class, values, id);
	}

	public void setOnJump(boolean isOnJump, int id) {
		ContentValues values = new ContentValues();
		values.put("onJump", isOnJump);
		DataSupport.update(AlarmClock.class, values, id);
	}

	public List<AlarmClock> loadAll() {
		// Sorted by hour then minute, so 7:05 comes before 7:30 and both before 8:00.
		return DataSupport.order("hour,minute asc").find(AlarmClock.class);
	}

	public void delete(AlarmClock attrs) {
		if (attrs != null) {
			attrs.delete();
		}
	}

	/**
	 * Column names must match the fields LitePal mapped for AlarmClock; a field not listed here is
	 * left unchanged by update.
	 */
	private ContentValues toContentValues(AlarmClock attrs) {
		ContentValues values = new ContentValues();
		values.put("hour", attrs.getHour());
		values.put("minute", attrs.getMinute());
		values.put("repeat", attrs.getRepeat());
		values.put("weeks", attrs.getWeeks());
		values.put("tag", attrs.getTag());
		values.put("ringName", attrs.getRingName());
		values.put("ringUrl", attrs.getRingUrl());
		values.put("ringPager", attrs.getRingPager());
		values.put("volume", attrs.getVolume());
		values.put("vibrate", attrs.isVibrate());
		values.put("nap", attrs.isNap());
		values.put("napInterval", attrs.getNapInterval());
		values.put("napTimes", attrs.getNapTimes());
		values.put("weaPrompt", attrs.isWeaPrompt());
		values.put("onOff", attrs.isOnOff());
		values.put("method", attrs.getMethod());
		values.put("mathCount", attrs.getMathCount());
		values.put("shakeCount", attrs.getShakeCount());
		values.put("onJump", attrs.isOnJump());
		values.put("mathLevel", attrs.getMathLevel());
		values.put("autoClose", attrs.getAutoClose());
		values.put("alarmRemind", attrs.getAlarmRemind());
		values.put("graduallyLength", attrs.getGraduallyLength());
		return values;
	}
}
