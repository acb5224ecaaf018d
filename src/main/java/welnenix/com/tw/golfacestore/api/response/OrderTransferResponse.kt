/*
 * Has the same shape as the refund response: a required status plus a nullable code and error
 * message.
 */
package welnenix.com.tw.golfacestore.api.response

data class OrderTransferResponse (
    val status: String,
    val statusCode: String?,
    val errorMsg: String?
)
