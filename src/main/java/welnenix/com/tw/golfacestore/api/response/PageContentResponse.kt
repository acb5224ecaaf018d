/*
 * Unlike the other responses here, every field is non-null, including the nested page content.
 */
package welnenix.com.tw.golfacestore.api.response

data class PageContentResponse (
    val status: String,

    val statusCode: String,

    val errorMsg: String,

    val response: PageContentInternal
    )
