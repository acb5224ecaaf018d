/*
 * Wraps a single news item with its status, status code and error message, all of which may be
 * null.
 */
package welnenix.com.tw.golfacestore.api.response

import welnenix.com.tw.golfacestore.api.data_class.News

data class NewsInfoResponse(
    val status: String?,
    val statusCode: String?,
    val errorMsg: String?,
    val response: News?
)
