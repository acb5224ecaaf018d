/*
 * Dialog that cannot be dismissed by back or outside touch, and whose button ends the fingerprint
 * prompt. A press calls listener.onCancel and then dismisses. Every dismissal reaches onDismiss,
 * which calls listener.cancel, so a button press yields onCancel followed by cancel.
 */
package fingerprint

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import java.util.HashMap
import welnenix.com.tw.golfacestore.R

class FingerprintDialogFragment : DialogFragment() {

    private var listener: DialogCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the fragment and its listener field across configuration changes, since the
        // listener is not saved in a bundle.
        retainInstance = true
        // Leaves dismissal to the button or an explicit dismiss call.
        isCancelable = false
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fingerprint_dialog, container, false)
        (view.findViewById<View>(R.id.cancel_button) as Button).also {
            it.setOnClickListener {
                listener?.onCancel()
                this.dismiss()
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, including the one the authenticator triggers after success or
        // lockout.
        listener?.cancel()
    }

    private var cachedViews: HashMap<Any, Any>? = null

    interface DialogCallback {
        fun cancel()
        fun onCancel()
    }

    fun clearViews() {
        cachedViews?.clear()
    }

    fun setListener(listener: DialogCallback) {
        this.listener = listener
    }
}
