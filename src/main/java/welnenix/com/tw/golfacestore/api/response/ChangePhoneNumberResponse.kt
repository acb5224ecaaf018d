/*
 * Envelope for a phone-number change: status is always present, while status code, error message
 * and payload may be null.
 */
package welnenix.com.tw.golfacestore.api.response

data class ChangePhoneNumberResponse (
        val status: String, // 狀態
        val statusCode: String?, // 狀態代碼
        val errorMsg: String?, // 錯誤訊息
        val response: ChangePhoneNumberInternal?
        )
