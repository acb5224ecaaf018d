/*
 * Status, code, message and favorite payload are all declared non-null.
 */
package welnenix.com.tw.golfacestore.api.response

data class SetFavoriteCourseResponse(
        val status: String,
        val statusCode: String,
        val errorMsg: String,
        val response: SetFavoriteCourseInternal
)
