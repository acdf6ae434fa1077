package app.alarm;

import android.app.Activity;

/**
 * Stand-in for the ads / analytics SDK's share hook. It does nothing.
 */
public class ShareHelper {

	public static void share(Activity activity) {
	}
}
