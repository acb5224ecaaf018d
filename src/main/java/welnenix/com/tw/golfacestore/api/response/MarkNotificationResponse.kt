/*
 * Status result whose response is a plain String, not a nested payload object.
 */
package welnenix.com.tw.golfacestore.api.response

data class MarkNotificationResponse(val status : String,
                                    val statusCode: String,
                                    val errorMsg: String,
                                    val response : String)
