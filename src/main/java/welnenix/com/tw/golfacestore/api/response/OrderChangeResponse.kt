/*
 * Wraps an order change result; status is required, while code, message and order may be null.
 */
package welnenix.com.tw.golfacestore.api.response

import welnenix.com.tw.golfacestore.api.data_class.OrderInfo

data class OrderChangeResponse(val status: String, val statusCode: String?, val errorMsg: String?, val response: OrderInfo?)
