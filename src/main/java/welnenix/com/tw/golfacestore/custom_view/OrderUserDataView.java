/*
 * Shows and checks the contact person for an order in three text inputs. The constructor inflates
 * the layout and fills each input from the default shared preferences, using an empty string when
 * a key is missing. The getters return the trimmed text. isValid checks name, then phone, then
 * e-mail, and stops at the first field that fails.
 */
package welnenix.com.tw.golfacestore.custom_view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.material.textfield.TextInputEditText;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

/**
 * Contact person of an order: name, phone and e-mail, filled in from the member's stored profile.
 */
public class OrderUserDataView extends FrameLayout {
    private final TextInputEditText nameInput;
    private final TextInputEditText phoneInput;
    private final TextInputEditText emailInput;

    public OrderUserDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_order_user_data, this, true);
        nameInput = findViewById(R.id.edit_text_contact_name);
        phoneInput = findViewById(R.id.edit_text_contact_phone);
        emailInput = findViewById(R.id.edit_text_contact_email);

        // The inputs are only read from these preference keys; nothing typed here is written back
        // to them.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        nameInput.setText(prefs.getString("Parse_Real_Name", ""));
        phoneInput.setText(prefs.getString("Parse_Phone_Number", ""));
        emailInput.setText(prefs.getString("Parse_Email", ""));
    }

    public String getName() {
        // Because the text is trimmed, a name made only of spaces, such as "   ", becomes "" and
        // fails the empty check in isValid.
        return nameInput.getText().toString().trim();
    }

    public String getPhone() {
        return phoneInput.getText().toString().trim();
    }

    public String getEmail() {
        return emailInput.getText().toString().trim();
    }

    /**
     * Marks the first field that is missing or malformed and returns false; true when all three
     * are good.
     */
    public boolean isValid() {
        if (getName().isEmpty()) {
            nameInput.setError(getContext().getString(R.string.message_hint_writing));
            nameInput.requestFocus();
            return false;
        }
        // The trimmed phone text goes to the shared utility check, so leading or trailing spaces
        // never cause a failure.
        if (!WelnenixUtility.isValidPhoneNumber(getPhone())) {
            phoneInput.setError(getContext().getString(R.string.msg_invalid_phone_number));
            phoneInput.requestFocus();
            return false;
        }
        // The e-mail is checked only after the name and phone pass, so one call marks at most one
        // field and focuses it.
        if (!WelnenixUtility.isValidEmail(getEmail())) {
            emailInput.setError(getContext().getString(R.string.msg_invalid_email));
            emailInput.requestFocus();
            return false;
        }
        return true;
    }
}
