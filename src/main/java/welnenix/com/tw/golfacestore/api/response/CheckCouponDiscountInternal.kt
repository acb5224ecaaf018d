/*
 * Coupon details carried by CheckCouponDiscountResponse, with validity dates, discount amount and
 * kind, and a contract price; all fields are declared non-null, unlike the envelope's payload.
 */
package welnenix.com.tw.golfacestore.api.response

data class CheckCouponDiscountInternal (
        val externalLink: String,
        val name: String,
        val showMessage: String,
        val couponShow: String,         // 優惠券名稱/方案名稱
        val id: String,
        val code: String,
        val startDate: String,
        val endDate: String,
        val withEvent: Boolean,
        val discount: Int,
        val type: String,
        val discountType: String,
        val discountGlobal: Boolean,
        val contractPrice: Int
)
