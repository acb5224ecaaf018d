/*
 * Wraps a status, code and error message, all declared non-null, around an optional list of coupon
 * event entries.
 */
package welnenix.com.tw.golfacestore.api.response

import welnenix.com.tw.golfacestore.api.data_class.CouponEventInfo
import java.util.ArrayList

data class CouponEventGeneralResponse(
    val status: String,
    val statusCode: String,
    val errorMsg: String,
    val response: ArrayList<CouponEventInfo>?
)
