/*
 * Holds the details returned inside a register reply; every field may be null.
 */
package welnenix.com.tw.golfacestore.api.response

data class RegisterInternal(val username: String?,
                            val password: String?,
                            val nationalNumber: String?,
                            val regionCode: String?)
