/*
 * Immutable list entry where id, thumbnail and title are non-null, while labels, link and subTitle
 * may be null.
 */
package welnenix.com.tw.golfacestore.api.data_class

import java.util.ArrayList

data class Item (
        val id: String,
        val labels: ArrayList<String>?,
        val link: String?,
        val subTitle: String?,
        val thumbnail: String,
        val title: String
)
