/*
 * Holds one sellable item, including its prices, tee-off date and time, specs, product and add-on
 * lists, and optional course, event and cart details, plus string constants for ticket status. It
 * implements java.io.Serializable, so each nested type it holds, such as CourseInfo, Product and
 * Spec, must also be serializable or writing it out fails. Only addonList is a var, so add-ons can
 * be swapped after construction while every other field stays fixed.
 */
package welnenix.com.tw.golfacestore.api.data_class

import java.io.Serializable

/**
 * 可販售項目（支援多規格）
 **/
data class SaleItem(
        val briefDescription: String?,
        val caddyNumberShow: Int,
        val cartNumberShow: Int,
        val categoryId: String,
        val categoryName: String?,
        val courseInfo: CourseInfo?,
        val description: String?,
        val eventId: String,
        val eventName: String,
        val guestNumberShow: String,
        val listPrice: Int,
        val minPlayerListPrice: Int,
        val minPlayerPrice: Int,
        val minPriceSpec: MinPriceSpec,
        val name: String,
        val productList: ArrayList<Product>?,
        val saleItemId: String,
        val ticketId: String,
        val saleItemPrice: Int,
        val specNum: Int,
        val teeOffDate: String,
        val teeOffTime: String,
        val teeOffWeekday: String,
        val thumbnail: String,
        val ticketType: String,
        val withHotel: Boolean,
        val withMeal: Boolean,
        val withProduct: Boolean,
        val withTraffic: Boolean,
        val isSmartCart: Boolean,
        val specialEvent: Boolean,
        val eventPriceInfo: EventPriceInfo?,
        val specList: ArrayList<Spec>?,
        val eventInfo: EventInfo?,
        var addonList: ArrayList<Product>?,
        val websiteURL: String,
        val todaySaleItemList: SaleItemList?,
        val status: String?,
        val smartCart: SmartCart?
) : Serializable {

    /**
     * Ticket status values as compile-time string constants; the status field is a plain nullable
     * String, so nothing in this class limits it to these three values.
     */
    companion object {
        // 票券狀態
        const val TICKET_STATUS_CONFIRM = "CONFIRM" // 待確認
        const val TICKET_STATUS_OFFSALE = "OFFSALE" // 未上架
        const val TICKET_STATUS_ONSALE = "ONSALE" // 可販售
    }
}
