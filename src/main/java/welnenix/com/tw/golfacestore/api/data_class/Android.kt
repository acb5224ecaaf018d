package welnenix.com.tw.golfacestore.api.data_class

/**
 * The oldest app version ("n.n" or "n.n.n") still allowed to run.
 */
data class Android(
        val forceUpdateVersion: String?
)
