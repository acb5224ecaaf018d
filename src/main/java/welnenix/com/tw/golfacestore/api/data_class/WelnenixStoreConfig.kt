package welnenix.com.tw.golfacestore.api.data_class

/**
 * The app settings of the header; only the Android part is read.
 */
data class WelnenixStoreConfig(
        val android: Android?
)
