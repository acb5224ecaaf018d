/*
 * Wraps an optional forgot-password payload with a status and a nullable code and message.
 */
package welnenix.com.tw.golfacestore.api.response

data class ForgotPasswordResponse(
    val status: String,
    val statusCode: String?,
    val errorMsg: String?,
    val response: ForgotPasswordInternal?
)
