package app.alarm;

public class InstanceHolder {
    private static AppState alarmSettings;

    /**
     * It is created on the first call and reused by every later call in the process.
     */
    public static AppState getInstance() {
        if (alarmSettings == null) {
            alarmSettings = new AppState();
        }
        return alarmSettings;
    }
}
