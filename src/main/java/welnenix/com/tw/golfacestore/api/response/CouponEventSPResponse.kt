/*
 * Pairs a status with a nullable code and error text and at most one coupon event entry.
 */
package welnenix.com.tw.golfacestore.api.response

import welnenix.com.tw.golfacestore.api.data_class.CouponEventInfo

data class CouponEventSPResponse(
    val status: String,
    val statusCode: String?,
    val errorMsg: String?,
    val response: CouponEventInfo?
)
