package api.callback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sorts a reply by its HTTP code: a 2xx reply goes to onResponseSuccess (its body may still carry
 * errorMsg), 401 to onUnauthorized, 503 (maintenance) to onMaintain and any other code to
 * onServerError. A call that got no reply at all ends in onFailure.
 */
public abstract class ApiCallback<T> implements Callback<T> {

    /**
     * Final, so every subclass gets the same sorting by code and overrides only the handlers.
     */
    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        // isSuccessful() covers every code from 200 to 299.
        if (response.isSuccessful()) {
            onResponseSuccess(call, response);
        } else if (response.code() == 401) {
            onUnauthorized();
        } else if (response.code() == 503) {
            onMaintain();
        } else {
            onServerError();
        }
    }

    public abstract void onResponseSuccess(Call<T> call, Response<T> response);

    public void onServerError() {
    }

    /**
     * The session is missing or has expired.
     */
    public void onUnauthorized() {
        // Unless overridden, an expired session ends in the same handler as any other server
        // error.
        onServerError();
    }

    /**
     * The server is down for maintenance.
     */
    public void onMaintain() {
        // Unless overridden, maintenance also falls back to onServerError, so a subclass that
        // overrides only that one still handles every non-2xx reply.
        onServerError();
    }
}
