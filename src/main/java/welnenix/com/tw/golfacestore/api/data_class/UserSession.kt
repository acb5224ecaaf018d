/*
 * Pairs a session string with a UserInfo; both may be null, so callers must check each.
 */
package welnenix.com.tw.golfacestore.api.data_class

data class UserSession(
    val session: String?,
    val userInfo: UserInfo?
)
