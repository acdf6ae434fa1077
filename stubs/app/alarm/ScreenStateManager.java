package app.alarm;

import android.content.Context;

/**
 * Stand-in for the ads / analytics SDK's screen-state hook. It does nothing.
 */
public class ScreenStateManager {
	private static ScreenStateManager instance;

	public static ScreenStateManager getInstance(Context context) {
		if (instance == null) {
			instance = new ScreenStateManager();
		}
		return instance;
	}

	public void refresh() {
	}
}
