package welnenix.com.tw.golfacestore.api.data_class

import java.io.Serializable

/**
 * An add-on product bought with a ticket; price is per piece.
 */
data class Addon(
        val name: String?,
        val price: Int,
        val quantity: Int
) : Serializable
