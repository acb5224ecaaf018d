/*
 * Runs fingerprint authentication on API 23 while showing a dialog, and routes the outcome to an
 * AuthResultCallback. authenticate stores the callback and prepares one CancellationSignal. It
 * shows the dialog, then starts FingerprintManagerCompat with that signal. The dialog calls back
 * into onCancel and cancel, which cancel the same signal. The inner callback reports results,
 * reads the saved credentials on success and dismisses the dialog.
 */
package fingerprint

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Vibrator
import android.util.Log
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import androidx.fragment.app.FragmentActivity
import welnenix.com.tw.golfacestore.R

class BiometricPromptApi23(
  private val activity: FragmentActivity
) : FingerprintAuthenticator, FingerprintDialogFragment.DialogCallback {
  private var cancellationSignal: CancellationSignal? = null
  private val fingerprintManager = FingerprintManagerCompat.from(activity)
  private var callback: FingerprintHelper.AuthResultCallback? = null
  private val authCallback = AuthenticationCallback()
  private var dialog: FingerprintDialogFragment? = null

  fun isHardwareDetected(): Boolean = fingerprintManager.isHardwareDetected

  fun hasEnrolledFingerprints(): Boolean = fingerprintManager.hasEnrolledFingerprints()

  override fun onCancel() {
    cancellationSignal?.cancel()
  }

  override fun authenticate(callback: FingerprintHelper.AuthResultCallback) {
    this.callback = callback
    // Reuses the current signal unless it is already canceled, since a canceled signal stays
    // canceled and would end the new attempt at once.
    cancellationSignal = cancellationSignal?.takeUnless { it.isCanceled } ?: CancellationSignal()
    cancellationSignal!!.setOnCancelListener(NoOpCancelListener)
    val dialog = FingerprintDialogFragment()
    dialog.setListener(this)
    this.dialog = dialog

    dialog.show(activity.supportFragmentManager, TAG)
    // No crypto object, zero flags and a null handler.
    fingerprintManager.authenticate(null, 0, cancellationSignal, authCallback, null)
  }

  override fun cancel() {
    // Expects authenticate to have run first; before that the signal is null and the non-null
    // assertion throws.
    if(this.cancellationSignal!!.isCanceled) return
    this.cancellationSignal?.cancel()
  }

  inner class AuthenticationCallback: FingerprintManagerCompat.AuthenticationCallback() {

    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
      super.onAuthenticationError(errMsgId, errString)
      Log.v(TAG, "onAuthenticationError ${errMsgId} ${errString}")
      // Cancellation reports onCancel only: no vibration and no dismiss here, because the dialog's
      // own dismissal path caused it.
      if(errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
        callback?.onCancel()
        return
      }

      val vibrator =
          activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

      // Every other error vibrates for 200 ms.
      vibrator.vibrate(200)

      // Only lockout reports onError and closes the dialog; other errors leave it open without
      // notifying the callback.
      if(errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
        callback?.onError(errString.toString())
        dialog?.dismiss()
      }
    }

    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
      super.onAuthenticationHelp(helpMsgId, helpString)
      Log.v(TAG, "onAuthenticationHelp ${helpMsgId} ${helpString}")
    }

    override fun onAuthenticationFailed() {
      super.onAuthenticationFailed()
      Log.v(TAG, "onAuthenticationFailed")
    }

    override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
      super.onAuthenticationSucceeded(result)
      Log.v(TAG, "onAuthenticationSucceeded")
      val savedData = DataCipher().getSavedData(activity)
      // Uses the first two saved entries as username and password. A null result reports the
      // resource error instead, and the dialog is dismissed either way.
      savedData?.also {
        callback?.onSuccess(savedData[0], savedData[1])
      } ?: callback?.onError(activity.getString(R.string.finger_other_error))
      dialog?.dismiss()
    }
  }

  companion object {
    /**
     * Class name used both as log tag and as the dialog's fragment tag.
     */
    private var TAG = BiometricPromptApi23::class.java.name
  }
}
