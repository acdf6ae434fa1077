package app.alarm;

/**
 * Base of FirebaseTracker: the event forms the screens log.
 */
public abstract class AnalyticsTracker {

	public abstract void logEvent(String eventName, String action);

	public abstract void logEvent(String eventName, String key, String value);

	public abstract void logEvent(String eventName, String key, long value);

	public abstract void logEvent(String eventName, long value);
}
