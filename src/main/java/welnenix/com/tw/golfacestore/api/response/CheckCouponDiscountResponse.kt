/*
 * Envelope for a coupon check: status fields are declared non-null, but the coupon payload may be
 * null.
 */
package welnenix.com.tw.golfacestore.api.response

data class CheckCouponDiscountResponse (
        val status: String,
        val statusCode:String,
        val errorMsg:String,
        val response: CheckCouponDiscountInternal?
)
