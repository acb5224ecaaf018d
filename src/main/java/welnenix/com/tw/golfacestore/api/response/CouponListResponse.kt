/*
 * Holds a coupon list that may be null, beside a status, code and error message that are declared
 * non-null.
 */
package welnenix.com.tw.golfacestore.api.response

import welnenix.com.tw.golfacestore.api.data_class.Coupon
import java.util.ArrayList

data class CouponListResponse(
    val status: String,
    val statusCode: String,
    val errorMsg: String,
    val response: ArrayList<Coupon>?
)
