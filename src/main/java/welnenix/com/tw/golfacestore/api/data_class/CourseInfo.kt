package welnenix.com.tw.golfacestore.api.data_class

import java.io.Serializable
import java.util.ArrayList

/**
 * The four prices are digits as text. isFavorite is the signed-in user's own mark and is the only
 * field the app changes.
 */
data class CourseInfo(
        val name: String,
        val courseImage: String?,
        val phone: String?,
        val address: String?,
        val area: String?,
        val notes: String?,
        val briefDescription: String?,
        val description: String?,
        val lateBirdRefundRule: String?,
        val courseLat: Double,
        val courseLong: Double,
        val holesCount: Int,
        val weekdaysPrice: String,
        val weekendsPrice: String,
        val caddyPrice: String,
        val cartPrice: String,
        val eventInfo: EventInfo?,
        val ticketsList: ArrayList<Tickets>?,
        val flyOverVideoYoutube: ArrayList<String>?,
        val flyOverVideoYoutubeIDs: ArrayList<String>?,
        var isFavorite: Boolean
) : Serializable
