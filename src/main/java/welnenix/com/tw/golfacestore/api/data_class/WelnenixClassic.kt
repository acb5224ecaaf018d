package welnenix.com.tw.golfacestore.api.data_class

/**
 * courseShortName is empty, not null, when a course has none.
 */
data class WelnenixClassic(
    val courseId: String,
    val courseImage: String?,
    val courseName: String,
    val courseShortName: String,
    val minPlayerPrice: Int
)
