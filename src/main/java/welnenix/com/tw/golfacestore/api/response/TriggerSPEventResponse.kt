/*
 * Has the same fields as TriggerGiftEventResponse, but only status is non-null; the code, message
 * and CouponEventInfo payload may be absent.
 */
package welnenix.com.tw.golfacestore.api.response

import welnenix.com.tw.golfacestore.api.data_class.CouponEventInfo

data class TriggerSPEventResponse(val status: String,
                                  val statusCode: String?,
                                  val errorMsg: String?,
                                  val response: CouponEventInfo?)
