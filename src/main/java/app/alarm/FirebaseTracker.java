/*
 * Sends analytics events to Firebase, creating the FirebaseAnalytics instance lazily from the
 * stored context. Before logging, event and parameter names are sanitized and string values cut to
 * 100 characters. The string key and value overload also forwards the raw event to the event
 * tracker held by AdHelper, so that one call reaches two back ends.
 */
package app.alarm;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker extends AnalyticsTracker {

	private static FirebaseTracker instance;
	private Context context;
	private FirebaseAnalytics analytics;

	public FirebaseTracker(Context context) {
		this.context = context;
	}

	public static FirebaseTracker getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseTracker(context);
		}
		return instance;
	}

	private FirebaseAnalytics getAnalytics() {
		if (analytics == null) {
			try {
				analytics = FirebaseAnalytics.getInstance(context);
			} catch (Exception ignored) {
			}
		}
		return analytics;
	}

	@Override
	public void logEvent(String eventName, String action) {
		// Reads through the static singleton, so getInstance must have been called before any
		// logEvent.
		FirebaseAnalytics analytics = instance.getAnalytics();
		Bundle bundle = new Bundle();
		bundle.putString("action", truncate(action));
		analytics.logEvent(sanitizeName(eventName), bundle);

	}

	@Override
	public void logEvent(String eventName, String key, String value) {
		FirebaseAnalytics analytics = instance.getAnalytics();
		Bundle bundle = new Bundle();
		bundle.putString(sanitizeName(key), truncate(value));
		analytics.logEvent(sanitizeName(eventName), bundle);

		// This tracker receives the original names and value, not the sanitized or truncated ones.
		AdHelper.getInstance(context).getEventTracker().logEvent(eventName, key, value);
	}

	@Override
	public void logEvent(String eventName, String key, long value) {
		FirebaseAnalytics analytics = instance.getAnalytics();
		Bundle bundle = new Bundle();
		bundle.putLong(sanitizeName(key), value);
		analytics.logEvent(sanitizeName(eventName), bundle);
	}

	@Override
	public void logEvent(String eventName, long value) {
		FirebaseAnalytics analytics = instance.getAnalytics();
		Bundle bundle = new Bundle();
		bundle.putLong("value", value);
		analytics.logEvent(sanitizeName(eventName), bundle);
	}

	private String truncate(String text) {
		// Example: a 150-character action keeps its first 100 characters; null and empty text pass
		// through unchanged.
		if (!TextUtils.isEmpty(text) && text.length() > 100) {
			return text.substring(0, 100);
		}
		return text;
	}

	/**
	 * Example: "2nd-open" becomes "K2nd_open". A K is prefixed when the first character is not a
	 * letter, the result is cut to 40 characters, then every character other than letters, digits
	 * and underscore becomes an underscore.
	 */
	private String sanitizeName(String name) {
		if (!TextUtils.isEmpty(name)) {
			if (!Character.isLetter(name.charAt(0))) {
				name = "K" + name;
			}
			if (name.length() > 40) {
				name = name.substring(0, 40);
			}
			for (int i = 0; i < name.length(); i++) {
				if (!Character.isLetterOrDigit(name.charAt(i)) && name.charAt(i) != '_') {
					name = name.replace(name.charAt(i), '_');
				}
			}
		}
		return name;
	}

	public void setUserProperty(String key, String value) {
		// Passes key and value unchanged, without the name sanitizing used for events.
		instance.getAnalytics().setUserProperty(key, value);
	}

}
