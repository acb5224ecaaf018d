package welnenix.com.tw.golfacestore.api.data_class

/**
 * type is SYSTEM, NEWS or PUSH; targetType is NEWS, LINK, ORDER or MESSAGE and targetId is the
 * news id, URL or order number it opens. isRead is flipped locally once the user opens it.
 */
data class Notification(
    val notificationId: String,
    val type: String,
    val targetType: String,
    val targetId: String?,
    val message: String?,
    var isRead: Boolean
)
