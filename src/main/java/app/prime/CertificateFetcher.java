/*
 * Downloads the pin strings that CertificatePinning compares against, picking the host from the
 * server type TPDSetup reports. The GET response is read in full, then its HTTP status and JSON
 * body become a CertificateResult holding either a success code with the pin set or a failure code
 * and message taken from the app.certificate.CertificateResult constants. No exception escapes
 * fetchCertificates; each one becomes a failure result.
 */
package app.prime;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import tech.cherri.tpdirect.api.TPDSetup;
import tech.cherri.tpdirect.api.TPDServerType;

public abstract class CertificateFetcher {
	/**
	 * Milliseconds for connect and read; a timeout ends in the local-exception failure.
	 */
	private static int connectTimeoutMs = 2000;
	private static int readTimeoutMs = 3000;

	public static CertificateResult fetchCertificates(Context context) {
		try {
			// With no context TPDSetup cannot be consulted, so UNKNOWN_ERROR is returned before
			// any network call.
			if (context == null) {
				app.certificate.CertificateResult result = app.certificate.CertificateResult.UNKNOWN_ERROR;
				return CertificateResult.failure(result.getCode(), result.getMessage());
			}

			// Sandbox is the default. Only TPDServerType.Production switches to the production host.
			String apiUrl = "https://sandbox-crt.payments.example/certificate-server/certificate/get";
			TPDSetup.getInstance(context);
			TPDServerType environment = TPDSetup.getServerType();
			if (environment.equals(TPDServerType.Production)) {
				apiUrl = "https://prod-crt.payments.example/certificate-server/certificate/get";
			}

			URL certificateUrl = new URL(apiUrl);
			HttpsURLConnection connection = (HttpsURLConnection) certificateUrl.openConnection();
			connection.setConnectTimeout(connectTimeoutMs);
			connection.setReadTimeout(readTimeoutMs);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);

			CertificatePinning.configureConnection(context, connection);

			// getInputStream throws for 4xx and 5xx statuses, so those end in the local-exception
			// branch and only other non-200 codes reach the status check below.
			int responseCode = connection.getResponseCode();
			StringBuilder stringBuilder = new StringBuilder("");
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream(), "utf-8"));

			String line;
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}

			reader.close();

			if (responseCode != 200) {
				app.certificate.CertificateResult result = app.certificate.CertificateResult.
						CERTIFICATE_POST_SERVER_FAILED;
				return CertificateResult.failure(result.
						getCode(), result.formatMessage(String.valueOf(responseCode)));
			}

			return CertificateResult.parseResponse(stringBuilder.toString());
		} catch (Exception e) {
			app.certificate.CertificateResult result = app.certificate.CertificateResult.
					CERTIFICATE_POST_SERVER_LOCAL_EXCEPTION;
			return CertificateResult.failure(result.getCode(), result.formatMessage(e.getMessage()));
		}
	}
	public static class CertificateResult {
		private Integer code;
		private String message;
		/**
		 * Raw Set of pin strings; null in every failure result.
		 */
		private Set certificates;

		private CertificateResult(Integer code, String message, Set certificates) {
			this.code = code;
			this.message = message;
			this.certificates = certificates;
		}

		private static CertificateResult failure(Integer code, String message) {
			return new CertificateResult(code, message, null);
		}

		private static CertificateResult success(Set certificates) {
			app.certificate.CertificateResult result = app.certificate.CertificateResult
					.SUCCESS;
			return new CertificateResult(result.getCode(), result.getMessage(),certificates);
		}

		/**
		 * Requires an integer "status" and a string "msg"; a missing key, a non-JSON body or a
		 * nonzero status all give the wrong-content failure. Each "certificate.pkcs8" entry
		 * becomes one pin, duplicates collapse in the set, and an empty array still yields success
		 * with no pins.
		 */
		private static CertificateResult parseResponse(String body) {
			try {
				JSONObject jsonObject = new JSONObject(body);
				int status = jsonObject.getInt("status");
				jsonObject.getString("msg");
				if (status != 0) {
					app.certificate.CertificateResult result =
							app.certificate.CertificateResult.CERTIFICATE_POST_SERVER_GET_WRONG_CONTENT;
					return CertificateResult.failure(
							result.getCode(),
							result.getMessage());
				}

				JSONObject certificate = jsonObject.getJSONObject("certificate");
				JSONArray pkcs8Array = certificate.getJSONArray("pkcs8");
				Set certificates = new HashSet();
				for (int i = 0; i < pkcs8Array.length(); i++) {
					certificates.add(pkcs8Array.getString(i));
				}
				return CertificateResult.success(certificates);
			} catch (Exception e) {
				app.certificate.CertificateResult result = app.certificate.CertificateResult.
						CERTIFICATE_POST_SERVER_GET_WRONG_CONTENT;
				return CertificateResult.failure(
						result.getCode(),
						result.getMessage());
			}
		}

		public String getMessage() {
			return message;
		}

		public Set getCertificates() {
			return certificates;
		}

		public Integer getCode() {
			return code;
		}

		public Boolean isSuccess() {
			return code == 0;
		}

	}
}
