package app.alarm;

import com.squareup.otto.Bus;

/**
 * The app's one event bus (Otto), handed out by InstanceHolder. Every post and register runs on
 * the main thread, so Otto's default main-thread enforcement is kept.
 */
public class AppState extends Bus {
}
