/*
 * Only status is non-null; the code, message and UserInfo payload may each be null.
 */
package welnenix.com.tw.golfacestore.api.response

import welnenix.com.tw.golfacestore.api.data_class.UserInfo

data class SetUserInfoResponse(
        val status: String,
        val statusCode: String?,
        val errorMsg: String?,
        val response: UserInfo?
)
