package welnenix.com.tw.golfacestore.api.data_class

/**
 * Unseen coupon events and unread notifications.
 */
data class Counter(
        val event: Int,
        val notification: Int
)
