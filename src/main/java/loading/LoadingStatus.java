package loading;

/**
 * Where a page load stands: running, done or failed.
 */
public enum LoadingStatus {
    /**
     * Declaration order fixes ordinal() and the order of values().
     */
    RUNNING,
    SUCCESS,
    FAILED
}
