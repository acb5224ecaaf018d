/*
 * Pairs a total count with a list of news items that cannot be null.
 */
package welnenix.com.tw.golfacestore.api.response

import welnenix.com.tw.golfacestore.api.data_class.News

import java.util.ArrayList

data class NewsListInternal(val total: Int, val list: ArrayList<News>)
