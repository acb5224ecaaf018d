/*
 * Reset-password payload fields; all four are nullable, so check each before use.
 */
package welnenix.com.tw.golfacestore.api.response

data class ResetPasswordInternal(val type: String?,
                                 val phoneNumber: String?,
                                 val password: String?,
                                 val verificationCode: String?) {

}
