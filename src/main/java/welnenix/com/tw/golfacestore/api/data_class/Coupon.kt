package welnenix.com.tw.golfacestore.api.data_class

/**
 * type is PRICE_DISCOUNT, PERCENT_DISCOUNT or PERSON_DISCOUNT; status is ACTIVATE, USED or
 * another end state, and is never null.
 */
data class Coupon(
    val objectId: String,
    val name: String,
    val couponShow: String?,
    val type: String,
    val discount: Int,
    val withEvent: Boolean,
    val status: String,
    val availableDue: String?
)
