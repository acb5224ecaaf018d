/*
 * Holds a list of player strings, and the list itself may be null.
 */
package welnenix.com.tw.golfacestore.api.response

import java.util.ArrayList

data class GetOrderPlayerCacheInternal(
    val playerList: ArrayList<String>?
)
