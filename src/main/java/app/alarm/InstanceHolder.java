/*
 * Lazily creates one shared AppState on first call and returns it afterwards.
 */
package app.alarm;

public class InstanceHolder {
    private static AppState bus;

    public static AppState getInstance() {
        if (bus == null) {
            bus = new AppState();
        }
        return bus;
    }
}
