/*
 * Holds at most one wake lock in a static field. acquire takes a partial lock that keeps the CPU
 * on, acquireScreenOn takes one that also turns the screen on, and release frees whichever was
 * taken. While a lock is held, both acquire methods return without doing anything.
 */
package app.alarm;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

public class WakeLockUtil {

	private static WakeLock wakeLock;

	public static WakeLock createWakeLock(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Returns a new lock that is not yet acquired and not stored in the shared field.
		return powerManager.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "AlarmAlertWakeLockUtil");
	}

	public static void acquire(Context context) {
		if (wakeLock == null) {
			wakeLock = createWakeLock(context);
			wakeLock.acquire();
		}
	}

	public static void acquireScreenOn(Context context) {
		if (wakeLock != null) {
			return;
		}
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Turns the screen on bright at acquire time and keeps it lit briefly after release.
		int flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE;
		wakeLock = powerManager.newWakeLock(flags, "AlarmAlertWakeLockUtil");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}
}
