/*
 * Models one response body that may carry any subset of these fields.
 */
package welnenix.com.tw.golfacestore.api.data_class

/**
 * Each property is nullable, so callers must handle null before reading it.
 */
data class Response(val categoryList: List<Category>?,
                    val welnenixStoreConfig: WelnenixStoreConfig?,
                    val languageList: List<Language>?,
                    val maintainInfo: MaintainInfo?,
                    val maintainStatus: Boolean?,
                    val searchCourseList: List<SearchCourse>?,
                    val session: String?,
                    val userInfo: UserInfo?
)
