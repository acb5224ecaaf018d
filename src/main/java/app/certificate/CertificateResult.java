/*
 * Lists the outcomes of a certificate request, each pairing a numeric code with a message
 * template. The 1001 and 1002 templates hold a %s that formatMessage fills in.
 */
package app.certificate;

public enum CertificateResult {
    SUCCESS(0, "Success"),
    CERTIFICATE_POST_SERVER_FAILED( 1001, "Certificate server connection exception (http status code: {%s})"),
    CERTIFICATE_POST_SERVER_LOCAL_EXCEPTION( 1002, "Certificate local connection exception (exception message: {%s})"),
    CERTIFICATE_POST_SERVER_GET_WRONG_CONTENT( 1003, "Certificate data error"),


    UNKNOWN_ERROR(915, "Unknown error");

    private String message;
    private Integer code;

    CertificateResult(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * String.format fills the one %s and leaves the braces as they are, so
     * CERTIFICATE_POST_SERVER_FAILED with "500" gives "Certificate server connection exception
     * (http status code: {500})". A template with no %s ignores the argument.
     */
    public String formatMessage(String arg) {
        return String.format(this.message, arg);
    }

    public Integer getCode() {
        return this.code;
    }
}
