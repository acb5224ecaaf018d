package callback;

/**
 * Asks a failed page load to run again.
 */
public interface RetryCallback {
    /**
     * Takes no arguments, so the implementer has to remember which load failed.
     */
    void onRetry();
}
