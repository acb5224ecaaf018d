/*
 * Holds only status, status code and error message, all non-null, with no payload field.
 */
package welnenix.com.tw.golfacestore.api.response

data class SetPlayerInfoResponse(
        val status: String,
        val statusCode: String,
        val errorMsg: String
)
