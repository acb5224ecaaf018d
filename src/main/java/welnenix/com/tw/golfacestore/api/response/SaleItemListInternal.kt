/*
 * Pairs a total count with a mutable ArrayList of SaleItem; both fields are non-null.
 */
package welnenix.com.tw.golfacestore.api.response

import welnenix.com.tw.golfacestore.api.data_class.SaleItem

import java.util.ArrayList

data class SaleItemListInternal(val total: Int,
                                val list: ArrayList<SaleItem>) {

}
