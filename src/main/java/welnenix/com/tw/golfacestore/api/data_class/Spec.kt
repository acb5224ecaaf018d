/*
 * Describes one spec with caddy, cart and guest counts, prices and optional event pricing.
 */
package welnenix.com.tw.golfacestore.api.data_class

import java.io.Serializable

/**
 * Both markup prices are Strings while the other prices are Int; serializing requires a non-null
 * eventPriceInfo to be Serializable too.
 */
data class Spec(val caddyNumber: Int,
                val cartNumber: Int,
                val guestNumber: Int,
                val id: String,
                val listMarkupPrice: String,
                val listPersonPrice: Int,
                val markupPrice: String,
                val name: String,
                val salePackagePrice: Int,
                val salePersonPrice: Int,
                val savePrice: Int,
                val serviceQuantity: Int,
                val caddyPrice: Int,
                val cartPrice: Int,
                val eventPriceInfo: EventPriceInfo?): Serializable
