/*
 * Wraps one order's details with status, code and message; all four fields accept null.
 */
package welnenix.com.tw.golfacestore.api.response

import welnenix.com.tw.golfacestore.api.data_class.OrderInfo

data class OrderInfoResponse(val status: String?, val statusCode: String?, val errorMsg: String?, val response: OrderInfo?)
