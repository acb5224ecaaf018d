package welnenix.com.tw.golfacestore.api.data_class

import java.io.Serializable

/**
 * Prices while an event runs.
 */
data class EventPriceInfo(
        val name: String?,
        val minPlayerPrice: Int,
        val salePersonPrice: Int,
        val salePackagePrice: Int
) : Serializable
