/*
 * Carries a required status plus a nullable status code and error message, with no nested body.
 */
package welnenix.com.tw.golfacestore.api.response

data class OrderRefundResponse (
    val status: String,

    val statusCode: String?,

    val errorMsg: String?,
)
