/*
 * Cart order panel that inflates its layout in the constructor and turns taps on a close image and
 * four buttons into calls on one OrderActionListener. A single click listener routes each tap by
 * view id. The lock and update methods only disable controls, hide parts of the layout and detach
 * the close listener; nothing here re-enables them. They rely on the views bound during
 * construction, so inflation must have succeeded.
 */
package welnenix.com.tw.golfacestore.custom_view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

public class CurrentOrderProgramView extends FrameLayout {

    /**
     * One callback per clickable control; dispatchClick maps the close image, edit, secondary,
     * confirm and checkout ids to these.
     */
    public interface OrderActionListener {
        void onCloseAction();
        void onCheckoutAction();
        void onConfirmAction();
        void onEditAction();
        void onSecondaryAction();
    }

    private OrderActionListener actionListener;
    private final OnClickListener clickListener = v -> dispatchClick(v);
    private AppCompatButton editButton;
    private AppCompatButton secondaryButton;
    private AppCompatButton confirmButton;
    private AppCompatButton checkoutButton;

    public CurrentOrderProgramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // The context must be an Activity, since the cast supplies getLayoutInflater; the null
        // check only covers a null context.
        Activity activity = (Activity) context;
        if (activity == null) return;

        // Inflating with a null parent means the root's own layout_ attributes are not applied
        // when addView adds it.
        LinearLayout rootView = (LinearLayout) activity.getLayoutInflater()
                .inflate(R.layout.cart_items_program_layout, null);

        if (rootView != null) {
            addView(rootView);
            bindViews(rootView);
        }
    }

    private void bindViews(LinearLayout root) {
        // The close image is not kept in a field; later methods find it again by id to remove its
        // listener.
        root.findViewById(R.id.cart_screen_x_image).setOnClickListener(clickListener);

        confirmButton = root.findViewById(R.id.cart_screen_confirm_uc_button);
        checkoutButton = root.findViewById(R.id.cart_screen_checkout_button);
        editButton = root.findViewById(R.id.cart_screen_edit_button);
        secondaryButton = root.findViewById(R.id.cart_screen_secondary_button);

        checkoutButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        secondaryButton.setOnClickListener(clickListener);
    }

    private void dispatchClick(View view) {
        // Ids matching no branch, and any tap while actionListener is null, do nothing.
        int id = view.getId();

        if (id == R.id.cart_screen_x_image) {
            if (actionListener != null) actionListener.onCloseAction();
        } else if (id == R.id.cart_screen_edit_button) {
            if (actionListener != null) actionListener.onEditAction();
        } else if (id == R.id.cart_screen_secondary_button) {
            if (actionListener != null) actionListener.onSecondaryAction();
        } else if (id == R.id.cart_screen_confirm_uc_button) {
            if (actionListener != null) actionListener.onConfirmAction();
        } else if (id == R.id.cart_screen_checkout_button) {
            if (actionListener != null) actionListener.onCheckoutAction();
        }
    }

    /**
     * Disables all four buttons and hides both the divider and the top layout; lockPartialControls
     * does the same but leaves checkout enabled.
     */
    public void lockOrderControls() {
        WelnenixUtility.setButtonDisable(getContext(),confirmButton);
        WelnenixUtility.setButtonDisable(getContext(),editButton);
        WelnenixUtility.setButtonDisable(getContext(),secondaryButton);
        WelnenixUtility.setButtonDisable(getContext(),checkoutButton);

        findViewById(R.id.divider_4).setVisibility(GONE);
        findViewById(R.id.cart_screen_top_layout).setVisibility(GONE);
        findViewById(R.id.cart_screen_x_image).setOnClickListener(null);
    }

    /**
     * Only ever disables. Example: (false, true) changes nothing; (true, true) disables secondary,
     * hides divider_4 and detaches the close listener, while the top layout stays visible.
     */
    public void updateButtonStates(boolean secondaryDisabled, boolean editEnabled) {
        if (!editEnabled) {
            WelnenixUtility.setButtonDisable(getContext(),editButton);
        }
        if (secondaryDisabled) {
            WelnenixUtility.setButtonDisable(getContext(),secondaryButton);
        }
        if (secondaryDisabled || !editEnabled) {
            findViewById(R.id.divider_4).setVisibility(GONE);
            findViewById(R.id.cart_screen_x_image).setOnClickListener(null);
        }
    }

    public void lockPartialControls() {
        WelnenixUtility.setButtonDisable(getContext(),confirmButton);
        WelnenixUtility.setButtonDisable(getContext(),editButton);
        WelnenixUtility.setButtonDisable(getContext(),secondaryButton);

        findViewById(R.id.divider_4).setVisibility(GONE);
        findViewById(R.id.cart_screen_top_layout).setVisibility(GONE);
        findViewById(R.id.cart_screen_x_image).setOnClickListener(null);
    }

    /**
     * Replaces any earlier listener; taps before this call are ignored, not queued.
     */
    public void setOrderClickAction(OrderActionListener listener) {
        this.actionListener = listener;
    }
}
