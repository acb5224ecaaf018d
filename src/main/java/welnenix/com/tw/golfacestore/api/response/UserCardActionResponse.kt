package welnenix.com.tw.golfacestore.api.response

import welnenix.com.tw.golfacestore.api.data_class.Card

/**
 * Nullable Boolean gives three states: true, false, or absent entirely.
 * cardList comes only with the LIST action: the user's saved cards.
 */
data class UserCardActionResponse(
        val status: String?,
        val statusCode: String?,
        val errorMsg: String?,
        val response: Boolean?,
        val cardList: ArrayList<Card>?
)
