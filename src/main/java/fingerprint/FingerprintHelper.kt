/*
 * Picks an authenticator by SDK level when constructed and exposes capability checks, credential
 * storage and authentication. API 28 and up uses LoadingIndicator and queries
 * FingerprintManagerCompat directly. API 23 to 27 uses BiometricPromptApi23 and its own checks.
 * Below 23 neither the authenticator nor the DataCipher is created, so authenticate and the
 * storage calls do nothing or report false.
 */
package fingerprint

import android.os.Build
import android.util.Log
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.fragment.app.FragmentActivity

class FingerprintHelper(private val activity: FragmentActivity) {
    private var impl: FingerprintAuthenticator? = null

    private var dataCipher: DataCipher? = null

    init {
        // The API 28 test must come first, because those levels also pass the API 23 test.
        when {
            isAboveApi28() -> {
                Log.v(TAG, "isAboveApi28")
                dataCipher = DataCipher()
                impl = LoadingIndicator(activity)
            }
            isAboveApi23() -> {
                Log.v(TAG, "isAboveApi23")
                dataCipher = DataCipher()
                impl = BiometricPromptApi23(activity)
            }
        }
    }

    interface AuthResultCallback {
        fun onSuccess(username: String, password: String)
        fun onError(message: String)
        fun onCancel()
    }

    companion object Factory {
        private val TAG = FingerprintHelper::class.toString()
        fun create(activity: FragmentActivity):FingerprintHelper {
            return FingerprintHelper(activity)
        }
    }

    /**
     * Does nothing below API 23, where impl stays null.
     */
    fun authenticate(callback: AuthResultCallback) {
        Log.v(TAG, "authenticate")
        this.impl?.authenticate(callback)
    }

    fun isFingerprintAvailable(): Boolean {
        when {
            isAboveApi28() -> {
                val fingerprintManager = FingerprintManagerCompat.from(activity)
                return fingerprintManager.isHardwareDetected
            }
            isAboveApi23() -> {
                // The cast holds because init assigned BiometricPromptApi23 under the same level
                // test.
                return (impl as BiometricPromptApi23).isHardwareDetected()
            }
        }
        return false
    }

    fun hasStoredData(): Boolean =
            dataCipher?.hasData(activity) ?: false

    fun isAboveApi23(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    fun isAboveApi28(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    fun canAuthenticate(): Boolean =
            isAboveApi23() && hasEnrolledFingerprints() && isFingerprintAvailable()

    fun hasEnrolledFingerprints(): Boolean = when {
        isAboveApi28() -> {
            val fingerprintManager = FingerprintManagerCompat.from(activity)
            fingerprintManager.hasEnrolledFingerprints()
        }
        isAboveApi23() -> {
            (impl as BiometricPromptApi23).hasEnrolledFingerprints()
        }
        else -> {
            false
        }
    }

    fun encrypt(username: String, password: String) {
        when {
            isAboveApi23() -> {
                // Below API 23 nothing is stored; null here means no cipher.
                val b = dataCipher?.encrypt(activity, username, password)
                Log.v(TAG, "encrypt result = $b")
            }
            else-> {}
        }
    }
}
