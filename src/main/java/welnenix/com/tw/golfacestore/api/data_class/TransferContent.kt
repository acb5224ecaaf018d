/*
 * Immutable record of a transfer: an id, the user's real name, username, image and the transfer
 * time, all as strings.
 */
package welnenix.com.tw.golfacestore.api.data_class

import java.io.Serializable

data class TransferContent(
        val id: String,
        val realName: String,
        val username: String,
        val userImage: String,
        val transferTime: String
) : Serializable
