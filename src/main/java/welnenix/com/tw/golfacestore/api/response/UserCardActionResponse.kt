package welnenix.com.tw.golfacestore.api.response

/**
 * Nullable Boolean gives three states: true, false, or absent entirely.
 */
data class UserCardActionResponse(
        val status: String?,
        val statusCode: String?,
        val errorMsg: String?,
        val response: Boolean?
)
