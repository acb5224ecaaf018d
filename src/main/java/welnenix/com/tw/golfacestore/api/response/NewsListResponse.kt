/*
 * Wraps a news list with its status, code and message; no field here may be null.
 */
package welnenix.com.tw.golfacestore.api.response

data class NewsListResponse(val status: String, val statusCode: String, val errorMsg: String, val response: NewsListInternal)
