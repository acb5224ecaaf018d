/*
 * Declares a callback that reports an action's outcome with status, message and payload.
 */
package app.notification.callback;

import result.ResultStatus;
import result.ResultPayload;

public interface ResultListener {

    void onResult(String action, ResultStatus status, String message, ResultPayload data);
}
