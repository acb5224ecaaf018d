/*
 * Holds one non-null Boolean, isFavorite, so it is never absent.
 */
package welnenix.com.tw.golfacestore.api.response

data class SetFavoriteCourseInternal(
        val isFavorite: Boolean
)
