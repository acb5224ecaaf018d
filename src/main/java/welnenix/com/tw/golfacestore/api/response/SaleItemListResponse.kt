/*
 * Sale item list reply; the payload is nullable, so check it before reading its items.
 */
package welnenix.com.tw.golfacestore.api.response

data class SaleItemListResponse(
        val status: String,
        val statusCode: String?,
        val errorMsg: String?,
        val response: SaleItemListInternal?) {

}
