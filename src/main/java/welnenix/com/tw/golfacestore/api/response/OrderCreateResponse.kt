/*
 * Wraps an order creation result in which every field, including the order, may be null.
 */
package welnenix.com.tw.golfacestore.api.response

import welnenix.com.tw.golfacestore.api.data_class.OrderInfo

data class OrderCreateResponse(val status: String?, val statusCode: String?, val errorMsg: String?, val response: OrderInfo?)
