/*
 * Groups the SaleItem entries for one date with a display form of that date, a minimum player
 * price and a total; it is Serializable so it can be passed whole.
 */
package welnenix.com.tw.golfacestore.api.data_class

import java.io.Serializable
import java.util.ArrayList

data class Tickets(
    val date: String,
    val dateShow: String,
    val minPlayerPrice: Int,
    val ticketsList: ArrayList<SaleItem>,
    val total: Int
) : Serializable
