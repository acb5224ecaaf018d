/*
 * Receives the outcome of a prime request from GetPrimeTask, along with the listener given to that
 * task.
 */
package app.prime;

import org.json.JSONObject;

import tech.cherri.tpdirect.api.PrimeRequest;

/**
 * Callback for prime result.
 *
 */
public interface PrimeCallback {
	void onSuccess(JSONObject response, PrimeRequest.Listener listener);
	void onFailure(int status, String message, PrimeRequest.Listener listener);
}
