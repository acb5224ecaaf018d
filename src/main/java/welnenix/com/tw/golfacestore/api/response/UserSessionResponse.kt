package welnenix.com.tw.golfacestore.api.response

import welnenix.com.tw.golfacestore.api.data_class.UserSession

/**
 * A refused login still comes as a reply: response is null and statusCode says why.
 */
data class UserSessionResponse(
    val status: String,
    val statusCode: String?,
    val errorMsg: String?,
    val response: UserSession?
)
