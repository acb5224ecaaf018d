/*
 * Immutable language entry whose four string properties are all non-null, so none may be absent.
 */
package welnenix.com.tw.golfacestore.api.data_class

data class Language(
        val flagImage: String,
        val langCode: String,
        val name: String,
        val objectId: String
)
