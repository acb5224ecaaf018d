/*
 * Pairs a required status with a nullable code, an error message and the nested updatedAt holder.
 */
package welnenix.com.tw.golfacestore.api.response

data class RegisterDeviceResponse (
    val status: String,

    val statusCode: String?,

    val errorMsg: String?,

    val response: RegisterDeviceInternal?
    )
