package welnenix.com.tw.golfacestore.api.data_class

/**
 * endDate is the time the maintenance ends, as text for the notice.
 */
data class MaintainInfo(
        val endDate: String?,
        val message: String?
)
