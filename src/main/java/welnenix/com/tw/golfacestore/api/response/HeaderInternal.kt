/*
 * Groups the header payload: category, language and course-search lists, a counter, store config,
 * and the maintainInfo and maintainStatus fields, each nullable, so any may be absent.
 */
package welnenix.com.tw.golfacestore.api.response

import welnenix.com.tw.golfacestore.api.data_class.Category
import welnenix.com.tw.golfacestore.api.data_class.Counter
import welnenix.com.tw.golfacestore.api.data_class.WelnenixStoreConfig
import welnenix.com.tw.golfacestore.api.data_class.Language
import welnenix.com.tw.golfacestore.api.data_class.MaintainInfo
import welnenix.com.tw.golfacestore.api.data_class.SearchCourse

data class HeaderInternal(val categoryList : List<Category>?,
                          val counter : Counter?,
                          val welnenixStoreConfig: WelnenixStoreConfig?,
                          val languageList: List<Language>?,
                          val maintainInfo: MaintainInfo?,
                          val maintainStatus: Boolean?,
                          val searchCourseList: List<SearchCourse>?)
