/*
 * Pairs a total count with a list of orders that may be null.
 */
package welnenix.com.tw.golfacestore.api.response

import welnenix.com.tw.golfacestore.api.data_class.OrderInfo

import java.util.ArrayList

data class OrderListInternal(val total: Int, val list: ArrayList<OrderInfo>?)
