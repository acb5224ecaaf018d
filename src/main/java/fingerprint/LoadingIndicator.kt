package fingerprint

import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import android.util.Log
import androidx.fragment.app.FragmentActivity
import welnenix.com.tw.golfacestore.R

/**
 * The fingerprint prompt from Android 9 (API 28) on: the system BiometricPrompt, which shows its
 * own dialog. Success hands back the stored credentials, as BiometricPromptApi23 does.
 */
class LoadingIndicator(
    private val activity: FragmentActivity
) : FingerprintAuthenticator {
    /**
     * Each authenticate call replaces the signal and the callback, so cancel() reaches only the
     * latest prompt.
     */
    private var cancellationSignal: CancellationSignal? = null
    private var callback: FingerprintHelper.AuthResultCallback? = null

    override fun authenticate(callback: FingerprintHelper.AuthResultCallback) {
        this.callback = callback
        val signal = CancellationSignal()
        cancellationSignal = signal
        val prompt = BiometricPrompt.Builder(activity)
            .setTitle(activity.getString(R.string.finger_title))
            .setDescription(activity.getString(R.string.finger_description))
            .setNegativeButton(activity.getString(android.R.string.cancel), activity.mainExecutor) { _, _ ->
                callback.onCancel()
            }
            .build()
        prompt.authenticate(signal, activity.mainExecutor, authCallback)
    }

    override fun cancel() {
        val signal = cancellationSignal ?: return
        // Calling cancel() before authenticate, or twice, does nothing.
        if (!signal.isCanceled) signal.cancel()
    }

    /**
     * Property initializers run in the constructor, so this is set before authenticate can ever
     * use it, even though it is declared later.
     */
    private val authCallback = object : BiometricPrompt.AuthenticationCallback() {
        // The system closes its dialog on an error: a cancel goes back as onCancel, any other
        // error (lockout, no fingerprint, ...) as onError with the system's text.
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
            Log.v(TAG, "onAuthenticationError $errorCode $errString")
            if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED ||
                errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                callback?.onCancel()
            } else {
                callback?.onError(errString.toString())
            }
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) {
            Log.v(TAG, "onAuthenticationSucceeded")
            // The credentials are read only after a fingerprint matches. If they are missing or
            // unreadable, the result goes to onError with finger_other_error.
            val savedData = DataCipher().getSavedData(activity)
            savedData?.also {
                callback?.onSuccess(savedData[0], savedData[1])
            } ?: callback?.onError(activity.getString(R.string.finger_other_error))
        }
    }

    companion object {
        private val TAG = LoadingIndicator::class.java.name
    }
}
