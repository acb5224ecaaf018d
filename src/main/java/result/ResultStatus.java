package result;

/**
 * Whether an action reported through ResultListener succeeded.
 */
public enum ResultStatus {
    /**
     * Declaration order fixes ordinal(): SUCCESS is 0, FAILURE is 1.
     */
    SUCCESS, FAILURE
}
