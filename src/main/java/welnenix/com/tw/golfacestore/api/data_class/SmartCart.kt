/*
 * Wraps an optional Introduction in a Serializable container.
 */
package welnenix.com.tw.golfacestore.api.data_class

import java.io.Serializable

data class SmartCart(val introduction: Introduction?) : Serializable
