/*
 * Wraps a single SaleItem reply; unlike the list reply, every field here is non-null.
 */
package welnenix.com.tw.golfacestore.api.response

import welnenix.com.tw.golfacestore.api.data_class.SaleItem

data class SaleItemInfoResponse(
        val status: String,
        val statusCode: String,
        val errorMsg: String,
        val response: SaleItem) {

}
