/*
 * Cancel listener that ignores cancellation; set on each signal before authentication.
 */
package fingerprint

import androidx.core.os.CancellationSignal

internal object NoOpCancelListener : CancellationSignal.OnCancelListener {
    override fun onCancel() { }
}
