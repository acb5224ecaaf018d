package welnenix.com.tw.golfacestore.api.response

/**
 * The sample sends statusCode and errorMsg as JSON null, hence nullable; status stays required.
 */
data class SearchUserInfoResponse(
        /*
        {
	        "status": "ok",
	        "statusCode": null,
	        "errorMsg": null,
	        "response": {
		        "name": "Players",
		        "userImage": "userimage.png",
		        "username": "@account"
	        }
        }
        */
        val status: String,
        val statusCode: String?,
        val errorMsg: String?,
        val response: SearchUserInfoInternal?,
) {

}
