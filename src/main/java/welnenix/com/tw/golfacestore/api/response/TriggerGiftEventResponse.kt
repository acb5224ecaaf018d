/*
 * Carries status, status code, error message and a CouponEventInfo payload; unlike
 * TriggerSPEventResponse, none of them may be null.
 */
package welnenix.com.tw.golfacestore.api.response

import welnenix.com.tw.golfacestore.api.data_class.CouponEventInfo

data class TriggerGiftEventResponse(val status: String,
                                    val statusCode: String,
                                    val errorMsg: String,
                                    val response: CouponEventInfo)
