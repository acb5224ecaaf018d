/*
 * Holds a single nullable updatedAt string, so value equality compares only that field.
 */
package welnenix.com.tw.golfacestore.api.response

data class RegisterDeviceInternal(
    val updatedAt: String?
    )
