/*
 * Describes one course in search results, with area, coordinates, hole count and an integer
 * minPlayerPrice.
 */
package welnenix.com.tw.golfacestore.api.data_class

/**
 * It does not implement Serializable, and every property is non-null.
 */
data class SearchCourse(val area: String,
                        val county: String,
                        val courseDescription: String,
                        val courseImage: String,
                        val courseName: String,
                        val holesCount: Int,
                        val latitude: Double,
                        val longitude: Double,
                        val minPlayerPrice: Int,
                        val objectId: String)
