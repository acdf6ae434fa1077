package app.alarm;

/**
 * Base of FacebookLogger: the event forms the screens log.
 */
public abstract class EventTracker {

	public abstract void logEvent(String eventName, double value);

	public abstract void logEvent(String eventName, String action);

	public abstract void logEvent(String eventName, String action, String label);
}
