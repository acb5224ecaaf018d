/*
 * Wraps one optional course info value with a status, code and error message, all non-null.
 */
package welnenix.com.tw.golfacestore.api.response

import welnenix.com.tw.golfacestore.api.data_class.CourseInfo

data class CourseInfoResponse(
    val status: String,
    val statusCode: String,
    val errorMsg: String,
    val response: CourseInfo?
)
