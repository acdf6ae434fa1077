package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for Firebase Analytics: nothing is sent anywhere.
 */
public class FirebaseAnalytics {
	private static FirebaseAnalytics instance;

	public static FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	/**
	 * Drops the event; Firebase Analytics itself records it for upload.
	 */
	public void logEvent(String name, Bundle params) {
	}

	public void setUserProperty(String name, String value) {
	}
}
