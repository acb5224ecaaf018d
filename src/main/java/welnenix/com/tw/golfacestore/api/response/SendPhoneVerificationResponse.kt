/*
 * Carries status, status code and error message plus an optional SendPhoneVerificationInternal
 * payload; all four fields are nullable.
 */
package welnenix.com.tw.golfacestore.api.response

data class SendPhoneVerificationResponse(val status: String?,
                                         val statusCode: String?,
                                         val errorMsg: String?,
                                         val response: SendPhoneVerificationInternal?)
