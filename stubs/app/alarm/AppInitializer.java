package app.alarm;

import android.content.Context;

/**
 * Stand-in for the ads / analytics SDK's start-up call. It does nothing.
 */
public class AppInitializer {
	private static AppInitializer instance;

	public static AppInitializer getInstance(Context context) {
		if (instance == null) {
			instance = new AppInitializer();
		}
		return instance;
	}

	public void init() {
	}
}
