package app.network;

import loading.LoadingStatus;

/**
 * The state of a page load of the ticket search, with the error message of a failed one.
 */
public final class NetworkState {
    /**
     * LOADING and SUCCESS carry no message, so one shared instance of each serves every caller;
     * only error() makes a new object.
     */
    private static final NetworkState LOADING = new NetworkState(LoadingStatus.RUNNING, null);
    private static final NetworkState SUCCESS = new NetworkState(LoadingStatus.SUCCESS, null);

    private final LoadingStatus state;
    private final String message;

    private NetworkState(LoadingStatus state, String message) {
        this.state = state;
        this.message = message;
    }

    public static NetworkState loading() {
        return LOADING;
    }

    public static NetworkState success() {
        return SUCCESS;
    }

    public static NetworkState error(String message) {
        return new NetworkState(LoadingStatus.FAILED, message);
    }

    public LoadingStatus getState() {
        return state;
    }

    /**
     * Set only through error(); for loading and success it is always null.
     */
    public String getMessage() {
        return message;
    }
}
