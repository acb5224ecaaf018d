package welnenix.com.tw.golfacestore.api.response

/**
 * In the sample, username keeps a leading @ and userImage is a file name.
 */
data class SearchUserInfoInternal(
        /*
        "name": "Players",
	    "userImage": "userimage.png",
	    "username": "@account"
        */
        val name: String?,
        val username: String?,
        val userImage: String?) {

}
