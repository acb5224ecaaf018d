/*
 * Wraps one nullable forced-update version string and, unlike Holes, is not Serializable.
 */
package welnenix.com.tw.golfacestore.api.data_class

data class Ios(
        val forceUpdateVersion: String?
)
