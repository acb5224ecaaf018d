/*
 * Wraps notification results with status, code and message; only the inner response may be null.
 */
package welnenix.com.tw.golfacestore.api.response

data class NotificationResponse(val status: String, val statusCode: String, val errorMsg: String, val response: NotificationInternal?)
