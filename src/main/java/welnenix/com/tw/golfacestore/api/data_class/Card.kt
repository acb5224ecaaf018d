package welnenix.com.tw.golfacestore.api.data_class

/**
 * A card the user saved while paying. cardType is the brand (VISA, MASTERCARD, JCB, ...), lastFour
 * the last four digits of its number.
 */
data class Card(
    val cardId: String,
    val cardType: String?,
    val lastFour: String?
)
