package welnenix.com.tw.golfacestore.api.data_class

/**
 * mobileLink says what a tap opens (WEB, APP_TICKETLIST_ALL, APP_TICKETINFO_<id>, ...); when it is
 * empty, link is opened instead.
 */
data class Banner(
    val name: String?,
    val link: String?,
    val mobileLink: String?,
    val pictureLarge: String?,
    val pictureSmall: String?
)
