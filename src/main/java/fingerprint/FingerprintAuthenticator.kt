package fingerprint

/**
 * One way of asking for the fingerprint: BiometricPromptApi23 below Android 9, LoadingIndicator
 * from Android 9 on.
 */
interface FingerprintAuthenticator {
    /**
     * Returns at once; the result arrives later through the callback.
     */
    fun authenticate(callback: FingerprintHelper.AuthResultCallback)
    fun cancel()
}
