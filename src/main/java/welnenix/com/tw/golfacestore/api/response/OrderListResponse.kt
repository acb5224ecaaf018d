/*
 * Wraps order list results with status, code and message; only the inner response may be null.
 */
package welnenix.com.tw.golfacestore.api.response

data class OrderListResponse(val status: String, val statusCode: String, val errorMsg: String, val response: OrderListInternal?)
