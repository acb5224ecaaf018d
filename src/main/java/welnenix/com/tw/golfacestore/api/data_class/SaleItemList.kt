/*
 * Pairs an integer total with a nullable, Serializable list of sale items.
 */
package welnenix.com.tw.golfacestore.api.data_class

import java.io.Serializable

data class SaleItemList(val total: Int, val list: ArrayList<SaleItem>?) : Serializable
