/*
 * Stores and queries SleepStatisticsBean rows through LitePal, opening the database in the
 * constructor so the tables exist before any query.
 */
package app.alarm;

import com.teltator.alarmclock.bean.SleepStatisticsBean;

import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class SleepStatisticsRepository {
	private static SleepStatisticsRepository instance;

	private SleepStatisticsRepository() {
		Connector.getDatabase();
	}

	public synchronized static SleepStatisticsRepository getInstance() {
		if (instance == null) {
			instance = new SleepStatisticsRepository();
		}
		return instance;
	}

	public boolean save(SleepStatisticsBean bean) {
		return bean != null && bean.saveFast();
	}

	public List<SleepStatisticsBean> findBetween(long startTime, long endTime) {
		// Both bounds are exclusive: with 100 and 200, rows whose time is 100 or 200 are left out.
		// Results come in ascending time.
		return DataSupport.where("time > ? and time < ?", startTime + "", endTime + "")
				.order("time asc").find(SleepStatisticsBean.class);
	}
}
