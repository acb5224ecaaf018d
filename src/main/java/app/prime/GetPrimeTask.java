/*
 * Sends card details to a prime endpoint on a background AsyncTask and reports the outcome through
 * PrimeCallback on the main thread. The constructor builds the whole JSON request up front; start
 * runs sendRequest, which pins the connection with CertificatePinning, posts the body, wipes the
 * card buffers and returns the parsed reply tagged with "respcode". handleResponse then maps that
 * object to onSuccess or to onFailure with a server, pinning or local error code.
 */
package app.prime;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import result.PinResult;
import tech.cherri.tpdirect.api.PrimeRequest;
import tech.cherri.tpdirect.api.TPDSetup;
import app.util.DebugLogger;

/**
 * GetPrimeTask sends the card data to the server and asks for a Prime.
 */
public class GetPrimeTask extends AsyncTask<JSONObject, Void, JSONObject> {
	
	/**
	 * Weak so a pending task does not keep the Context alive; once it is cleared, sendRequest
	 * returns null.
	 */
	private WeakReference<Context> contextRef;
	private String url;
	private JSONObject request;	
	private PrimeCallback callback;
	private PrimeRequest.Listener listener;
	private final String origin;
	/**
	 * References to the caller's own buffers, so clearBuffers empties the caller's card data in
	 * place.
	 */
	private StringBuffer cardNumber;
	private StringBuffer cardDueYear;
	private StringBuffer cardDueMonth;
	private StringBuffer cardDueDate;
	private StringBuffer cardCcv;
	private int connectTimeout = 4000;
	private int readTimeout = 30000;
	
	
	public GetPrimeTask(Context context, String url,
			int tappayAppId, String tappayAppKey,
			String tappayAppName, String identifier,
			StringBuffer cardNumber, StringBuffer cardDueYear,
			StringBuffer cardDueMonth, StringBuffer cardCcv,
			String deviceId,
			PrimeCallback callback, PrimeRequest.Listener listener) throws JSONException {
		contextRef = new WeakReference<Context>(context);
		this.url = url;
		this.callback = callback;
		this.listener = listener;
		this.origin = tappayAppKey;


		this.cardNumber = cardNumber;
		this.cardDueYear = cardDueYear;
		this.cardDueMonth = cardDueMonth;
		String month = cardDueMonth.toString();
		String monthPattern = "%s";
		// Pads a one-digit month: year "25" and month "7" give the due date "202507".
		if (month.length() == 1) {
			monthPattern = "0%s";
		}
		StringBuffer cardDueDate = new StringBuffer()
				.append("20")
				.append(cardDueYear)
				.append(String.format(monthPattern, month));
		this.cardDueDate = cardDueDate;
		this.cardCcv = cardCcv;
		this.request = CertificatePinning.buildDeviceInfo();


		request.put("appid", tappayAppId);
		request.put("appkey", tappayAppKey);
		request.put("appname", tappayAppName);
		request.put("identifier", identifier);
		// These repeat buildDeviceInfo's values; put overwrites, so each key appears once.
		request.put("devicetype", 2);
		request.put("sdkversion", 26);
		request.put("osversion", "Android " + Build.VERSION.RELEASE);
		request.put("devicemodel", Build.MODEL);
		request.put("geoloc","UNKNOWN");
		request.put("cardnumber", cardNumber);
		request.put("cardduedate", cardDueDate);
		// The CCV is sent only when present and non-empty.
		if (cardCcv != null && cardCcv.length() > 0) {
			request.put("cardccv", cardCcv);
		}
		request.put("tappay_sdk_version", "3.3.2");
		request.put("device_id", deviceId);
	}

	private void clearBuffers() {
		cardNumber.delete(0, cardNumber.length());
		cardDueYear.delete(0, cardDueYear.length());
		cardDueMonth.delete(0, cardDueMonth.length());
		cardDueDate.delete(0, cardDueDate.length());
		if (cardCcv != null) {
			cardCcv.delete(0, cardCcv.length());
		}
	}

	protected JSONObject sendRequest(JSONObject... sendData) {
		StringBuilder sb = new StringBuilder("");
		JSONObject jsonObject = new JSONObject();
		try {
			// Preset to Integer.MAX_VALUE so any path that ends without an HTTP status counts as
			// non-200 in handleResponse.
			jsonObject.put("respcode", Integer.MAX_VALUE);

			Context context = contextRef.get();
			if (context == null) {
				return null;
			}

			URL urlRequest = new URL(url);
			HttpsURLConnection conn = (HttpsURLConnection)urlRequest.openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);

			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("x-api-key", TPDSetup.getInstance(context).getApiKey());
			conn.setRequestProperty("Content-Language", Locale.getDefault().getLanguage());
			conn.setRequestProperty("origin", origin);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);

			CertificatePinning.configureConnection(context, conn);

			// verifyPin connects and checks pins before any card data is written; a failed pin
			// fetch is returned as "result_code" without sending.
			PinResult pinResult = CertificatePinning.verifyPin(context, conn);
			if (pinResult.isSuccess()) {
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				DebugLogger.logDebug("GetPrimeTask", "x-api-key=***");
				DebugLogger.logDebug("GetPrimeTask", "request url=" + url);
				DebugLogger.logDebug("GetPrimeTask", "request="
						+ "[ Not showing request params here for avoiding toString method.]");
				wr.write(sendData[0].toString());
				wr.flush();
				wr.close();
			} else {
				jsonObject.put("result_code", pinResult.getCode());
				jsonObject.put("message", pinResult.getMessage());

				return jsonObject;
			}

			int HttpResult =
					conn.getResponseCode();
			conn.getResponseMessage();
			BufferedReader br = new BufferedReader(
					new InputStreamReader(conn.getInputStream(), "utf-8"));
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			// Card buffers are wiped once the reply is read, and again in the catch below.
			clearBuffers();
			DebugLogger.logDebug("GetPrimeTask", "response=" + sb.toString());
			// jsonObject is replaced only after the body parses, so a non-JSON reply keeps the
			// preset respcode.
			jsonObject = new JSONObject(sb.toString());
			jsonObject.put("respcode", HttpResult);
			return jsonObject;
		} catch (Exception e) {
			clearBuffers();
			DebugLogger.logError("GetPrimeTask", "Exception occurred in doInBackground ,exception :" +
					Log.getStackTraceString(e));

		}
		return jsonObject;
	}

	protected void handleResponse(JSONObject jsonObject) {
		super.onPostExecute(jsonObject);

		int httpResult = -1;
		String message = null;
		try {
			// A null object from a cleared context throws here and becomes -4 "Unknown Error";
			// with no callback nothing is reported.
			httpResult = jsonObject.getInt("respcode");
			if (callback == null) return;
			// A pinning result_code wins over the HTTP status; for 200, server status 0 is success
			// and any other status is passed on with the server's msg.
			if (jsonObject.has("result_code")) {
				int errorCode = jsonObject.getInt("result_code");
				callback.onFailure(errorCode,
						jsonObject.getString("message"),
						listener);
				return;
			} else if (httpResult == 200) {
				int status = jsonObject.getInt("status");
				message = jsonObject.getString("msg");
				if (status == 0) {
					callback.onSuccess(jsonObject, listener);
				} else {
					callback.onFailure(status, message, listener);
				}
			} else {
				callback.onFailure(
						-3,
						"Internet Unavailable",
						listener);
			}
		} catch (Exception e){
			if (callback == null) return;
			callback.onFailure(
					-4,
					"Unknown Error",
					listener);
		}
	}

	public void start() {
		// AsyncTask runs execute only once per instance, so each prime request needs a new task.
		execute(request);
	}

	@Override
	protected JSONObject doInBackground(JSONObject... requestData) {
		return sendRequest(requestData);
	}

	@Override
	protected void onPostExecute(JSONObject jsonObject) {
		handleResponse(jsonObject);
	}

}
