package welnenix.com.tw.golfacestore.api.response

/**
 * errorMsg is null when the code is right.
 */
data class ValidatePhoneVerificationResponse(
    val status: String?,
    val statusCode: String?,
    val errorMsg: String?
)
