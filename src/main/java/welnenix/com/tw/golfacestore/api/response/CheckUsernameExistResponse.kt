/*
 * Holds a status string with an optional status code and error message.
 */
package welnenix.com.tw.golfacestore.api.response

data class CheckUsernameExistResponse(
    val status: String,
    val statusCode: String?,
    val errorMsg: String?
)
