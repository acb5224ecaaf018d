package welnenix.com.tw.golfacestore.api.data_class

import java.util.ArrayList

/**
 * A coupon event. description is HTML; couponList holds the coupons an event has just given.
 */
data class CouponEventInfo(
    val id: String,
    val name: String?,
    val description: String?,
    val link: String?,
    val thumbnail: String?,
    val availableAttend: Boolean,
    val buttonShow: String?,
    val finishMessage: String?,
    val shareWebLink: String?,
    val couponList: ArrayList<Coupon>?
)
