/*
 * Sends analytics events to the Facebook App Events logger, which is created lazily on first use
 * from the stored context. String events go out as a Bundle under the fixed keys action and label,
 * while the double overload passes its number as the event's value.
 */
package app.alarm;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class FacebookLogger extends EventTracker {

	private static FacebookLogger instance;
	private Context context;

	private AppEventsLogger logger;

	public FacebookLogger(Context context) {
		this.context = context;
	}

	/**
	 * Singleton tied to the first context passed; later contexts are ignored.
	 */
	public static FacebookLogger getInstance(Context context) {
		if (instance == null) {
			instance = new FacebookLogger(context);
		}
		return instance;
	}

	private AppEventsLogger getLogger() {
		if (logger == null) {
			try {
				// If creation throws, logger stays null and the next call tries again.
				logger = AppEventsLogger.newLogger(context);
			} catch (Exception ignored) {
			}
		}
		return logger;
	}

	@Override
	public void logEvent(String eventName, double value) {
		getLogger().logEvent(eventName, value);
	}

	@Override
	public void logEvent(String eventName, String action) {
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		getLogger().logEvent(eventName, bundle);
	}

	@Override
	public void logEvent(String eventName, String action, String label) {
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		bundle.putString("label", label);
		getLogger().logEvent(eventName, bundle);
	}

}
