/*
 * Holds a type string plus a username and a phone number, either of which may be null.
 */
package welnenix.com.tw.golfacestore.api.response

data class ForgotPasswordInternal(
    val type: String,
    val username: String?,
    val phoneNumber: String?
)
