/*
 * Holds one page's identifiers, name, title and content, and all five strings are non-null.
 */
package welnenix.com.tw.golfacestore.api.response

data class PageContentInternal(
    val objectId: String,
    val code : String,
    val name : String,
    val title: String,
    val content: String

)
