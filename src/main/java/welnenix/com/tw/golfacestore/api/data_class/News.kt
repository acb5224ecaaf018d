package welnenix.com.tw.golfacestore.api.data_class

/**
 * content is HTML and only comes with a single news item, not in the list.
 */
data class News(
    val newsId: String,
    val title: String?,
    val brief: String?,
    val thumbnail: String?,
    val content: String?
)
