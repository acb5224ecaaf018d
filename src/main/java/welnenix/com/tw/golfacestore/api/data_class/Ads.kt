package welnenix.com.tw.golfacestore.api.data_class

import java.util.ArrayList

/**
 * One titled row of items on the home page.
 */
data class Ads(
    val title: String?,
    val itemList: ArrayList<Item>?
)
