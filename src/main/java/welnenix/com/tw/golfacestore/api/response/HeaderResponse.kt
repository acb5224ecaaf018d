/*
 * Wraps HeaderInternal with status fields, every property nullable, so any may be missing.
 */
package welnenix.com.tw.golfacestore.api.response

data class HeaderResponse(val status : String?,
                          val statusCode : String?,
                          val errorMsg : String?,
                          val response: HeaderInternal?)
