/*
 * Payload carried by ChangePhoneNumberResponse; every field is nullable, so each needs its own
 * null check.
 */
package welnenix.com.tw.golfacestore.api.response

data class ChangePhoneNumberInternal(
        val username: String?,
        val phoneNumber: String?,
        val nationalNumber: String?,
        val regionCode: String?
)
