package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's app-events logger: nothing is sent anywhere.
 */
public class AppEventsLogger {

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName, double valueToSum) {
	}

	public void logEvent(String eventName, Bundle parameters) {
	}
}
