/*
 * Wraps a required status with a nullable code, error message and nested payment details.
 */
package welnenix.com.tw.golfacestore.api.response

data class OrderPayResponse (
    val status: String,

    val statusCode: String?,

    val errorMsg: String?,

    val response: OrderPayInternal?
    )
