/*
 * Process-wide alarm state held in public static fields that any class can read or write; values
 * persist until code reassigns them or the process restarts.
 */
package app.alarm;

public class AlarmStatus {
	public static int state;
	public static long startTime = 0;
	public static long stopTime = 0;
	public static int repeatCount = 0;
	public static int retryCount = 0;
	public static boolean isSnoozed = false;

	public static int currentIndex = -1;
	public static boolean isRinging = false;
	public static boolean isVibrating = false;
	public static int count = 0;
	public static int adAddCount = 0;
	public static int expandCount = 0;
}
