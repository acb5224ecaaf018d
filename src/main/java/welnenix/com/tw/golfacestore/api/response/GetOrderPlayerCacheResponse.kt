/*
 * Holds a required status and payload, with optional status code and error message.
 */
package welnenix.com.tw.golfacestore.api.response

data class GetOrderPlayerCacheResponse(val status : String,
                                       val statusCode: String?,
                                       val errorMsg : String?,
                                       val response : GetOrderPlayerCacheInternal)
