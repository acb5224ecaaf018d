/*
 * Wraps IndexInternal with status fields; all four properties are non-null.
 */
package welnenix.com.tw.golfacestore.api.response

data class IndexResponse(val status: String,
                         val statusCode: String,
                         val errorMsg: String,
                         val response: IndexInternal)
