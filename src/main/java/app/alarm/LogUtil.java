/*
 * Logging facade whose methods all have empty bodies, so every call is discarded, though its
 * arguments are still evaluated.
 */
package app.alarm;

public class LogUtil {
	public static void verbose(String tag, String str) {
	}

	public static void info(String tag, String str) {
	}

	public static void warn(String tag, String str) {
	}

	public static void debug(String tag, String str) {
	}
}
