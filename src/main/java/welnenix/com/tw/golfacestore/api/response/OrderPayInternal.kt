/*
 * Holds payment fields for an order; only the Int status is non-nullable, so every other field
 * needs a null check.
 */
package welnenix.com.tw.golfacestore.api.response

data class OrderPayInternal(
    val acquirer: String?,
    val authcode : String?,
    val invoiceStatus : Boolean?,
    val msg: String?,
    val orderid: String?,
    val paymentDetail: String?,
    val rectradeid: String?,
    val status: Int
)
