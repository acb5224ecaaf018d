package result;

import app.certificate.CertificateResult;

/**
 * Outcome of a certificate pin check: code 0 means the server's keys matched a pin, any other
 * code is the failure that stopped the check.
 */
public class PinResult {
	private Integer code;
	private String message;

	public PinResult(Integer code, String message) {
		this.code = code;
		this.message = message;
	}

	public static PinResult success(CertificateResult result) {
		return new PinResult(result.getCode(), result.getMessage());
	}

	public boolean isSuccess() {
		// Unboxes code, so a PinResult with a null code throws NullPointerException here.
		return code == 0;
	}

	public Integer getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
