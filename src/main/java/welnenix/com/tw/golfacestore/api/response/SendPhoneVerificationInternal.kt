/*
 * Pairs a nullable username with a nullable phone number.
 */
package welnenix.com.tw.golfacestore.api.response

data class SendPhoneVerificationInternal(
        val username: String?,
        val phoneNumber: String?
)
