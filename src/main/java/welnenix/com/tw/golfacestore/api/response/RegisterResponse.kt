/*
 * Register reply with a required status and an optional status code, error message and payload.
 */
package welnenix.com.tw.golfacestore.api.response

data class RegisterResponse(
        val status: String,
        val statusCode: String?,
        val errorMsg: String?,
        val response: RegisterInternal?,
) {

}
