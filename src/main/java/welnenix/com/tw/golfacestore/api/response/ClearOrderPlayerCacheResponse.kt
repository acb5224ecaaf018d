/*
 * Carries only a status, plus a nullable status code and error message, with no payload.
 */
package welnenix.com.tw.golfacestore.api.response

data class ClearOrderPlayerCacheResponse(
    val status: String,
    val statusCode: String?,
    val errorMsg: String?
)
