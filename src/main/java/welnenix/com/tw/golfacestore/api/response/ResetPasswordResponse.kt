package welnenix.com.tw.golfacestore.api.response

/**
 * Unlike the other replies, status is nullable here; the sample sends "null" as quoted text.
 */
data class ResetPasswordResponse(
        /*
        {
	        "status": "ok",
	        "statusCode": "null",
	        "errorMsg": "null",
	        "response": {
		        "type": "",
		        "phoneNumber": "",
		        "password": "",
		        "verificationCode": ""
	        }
        }
        */
        val status: String?,
        val statusCode: String?,
        val errorMsg: String?,
        val response: ResetPasswordInternal?,
) {

}
