/*
 * Wraps a single non-null url string as a Serializable value.
 */
package welnenix.com.tw.golfacestore.api.data_class

import java.io.Serializable

data class SmartCartUrl(val url: String) : Serializable
