package app.alarm;

/**
 * A listener interface for completion events.
 */
public interface CompletionListener {

    /**
     * Called on completion.
     */
    void onComplete();
}
