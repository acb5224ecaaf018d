/*
 * Immutable title-and-content record whose link and image lists may be null. Because it is
 * Serializable, its SmartCartUrl elements must be serializable too.
 */
package welnenix.com.tw.golfacestore.api.data_class

import java.io.Serializable
import java.util.ArrayList

data class Introduction(
        val title:String,
        val content:String,
        val links: ArrayList<SmartCartUrl>?,
        val images: ArrayList<SmartCartUrl>?
): Serializable
