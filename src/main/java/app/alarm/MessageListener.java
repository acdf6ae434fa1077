/*
 * Callback pair delivering either a text message or an exception.
 */
package app.alarm;

public interface MessageListener {
    public void onMessage(String message);
    public void onError(Exception e);
}
