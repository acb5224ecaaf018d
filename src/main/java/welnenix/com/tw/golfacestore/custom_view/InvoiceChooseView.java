/*
 * Collects the invoice choice for an order: a donated invoice with a donation code, a personal
 * invoice with a chosen carrier (paper, certificate, phone barcode or green), or a company invoice
 * with name, VAT number and address. One checked-change listener shows the matching input section,
 * and two city/township spinner pairs are filled from the bundled taiwanZipCode.json, so picking a
 * city rebuilds the township list and picking a township looks up its postal code. The constructor
 * inflates the layout, binds the views, loads the city list and preselects addresses saved in
 * default shared preferences, and only then attaches the spinner listeners. Callers read the
 * result through getters that map radio choices to strings and join address parts with ":::", and
 * validateInput checks only the section that is active.
 */
package welnenix.com.tw.golfacestore.custom_view;

import ui.adapter.HintSpinnerAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.textfield.TextInputEditText;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceChooseView extends FrameLayout {
    private static final String TAG = InvoiceChooseView.class.getCanonicalName();
    /**
     * Shared by the three apply buttons, with handleClick telling them apart by view id.
     */
    private final View.OnClickListener clickListener = this::handleClick;
    /**
     * Registered on both the invoice type group and the device type group. Layouts are looked up
     * under the group that fired, so each section must sit inside that group in
     * content_invoice_choose, or findViewById returns null.
     */
    private final RadioGroup.OnCheckedChangeListener radioCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            LinearLayout donateLayout = group.findViewById(R.id.layout_donate_number);
            RadioGroup deviceTypeGroup = group.findViewById(R.id.radio_group_device);
            LinearLayout companyLayout = group.findViewById(R.id.layout_company);
            // Each invoice type shows one section and hides the others. Choosing personal only
            // reveals the device group, so its inner layouts keep whatever visibility the last
            // device choice gave them.
            switch (checkedId) {
                case R.id.radio_public:
                    donateLayout.setVisibility(View.VISIBLE);
                    deviceTypeGroup.setVisibility(View.GONE);
                    companyLayout.setVisibility((View.GONE));
                    // Focus moves to the first field of the section that was just shown, so the
                    // user can start typing at once.
                    donateCodeInput.requestFocus();
                    break;
                case R.id.radio_company:
                    donateLayout.setVisibility(View.GONE);
                    deviceTypeGroup.setVisibility(View.GONE);
                    companyLayout.setVisibility(View.VISIBLE);
                    companyNameInput.requestFocus();
                    break;
                case R.id.radio_personal:
                    donateLayout.setVisibility(View.GONE);
                    deviceTypeGroup.setVisibility(View.VISIBLE);
                    companyLayout.setVisibility(View.GONE);
                    break;
                default:
                    // the device type group shares this listener
                    LinearLayout deviceLayout = group.findViewById(R.id.layout_identical_device);
                    LinearLayout phoneLayout = group.findViewById(R.id.layout_mobile_barcode);
                    LinearLayout addressLayout = group.findViewById(R.id.layout_address);
                    // Device ids: paper shows the address layout, certificate shows its number
                    // layout, phone shows the barcode layout, and green hides all three because it
                    // needs no input.
                    switch (checkedId) {
                        case R.id.radio_paper:
                            deviceLayout.setVisibility(View.GONE);
                            phoneLayout.setVisibility(View.GONE);
                            addressLayout.setVisibility(View.VISIBLE);
                            break;
                        case R.id.radio_ident:
                            deviceLayout.setVisibility(View.VISIBLE);
                            phoneLayout.setVisibility(View.GONE);
                            addressLayout.setVisibility(View.GONE);
                            certificateInput.requestFocus();
                            break;
                        case R.id.radio_phone:
                            deviceLayout.setVisibility(View.GONE);
                            phoneLayout.setVisibility(View.VISIBLE);
                            addressLayout.setVisibility(View.GONE);
                            phoneBarcodeInput.requestFocus();
                            break;
                        case R.id.radio_green:
                            deviceLayout.setVisibility(View.GONE);
                            phoneLayout.setVisibility(View.GONE);
                            addressLayout.setVisibility(View.GONE);
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Shared by the personal and company city spinners, and parent decides which stored position
     * and which township spinner it updates.
     */
    private final AdapterView.OnItemSelectedListener citySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int cityPos, long id) {
            Log.v(TAG, "CountrySelected position = " + cityPos);
            if (cityPos > 0) {
                // position 0 of the spinner is the hint entry
                String cityName = (String) cityAdapter.getItem(cityPos - 1);
                // The current township is kept only when the event repeats the stored city
                // position, as when the listener sees the selection that applyParsedAddress
                // already made. A different city passes null, so the township falls back to the
                // hint at position 0.
                String town = null;
                if (parent == citySpinner) {
                    if (cityPosition == cityPos) {
                        if (townshipSpinner.getSelectedItemPosition() > 0) {
                            town = townshipSpinner.getSelectedItem().toString();
                        }
                    }
                    // Stored as a 1-based spinner position because townshipSelectedListener
                    // subtracts one to find the district list in zipCodeData.
                    cityPosition = cityPos;
                } else {
                    if (companyCityPosition == cityPos) {
                        if (companyTownshipSpinner.getSelectedItemPosition() > 0) {
                            town = companyTownshipSpinner.getSelectedItem().toString();
                        }
                    }
                    companyCityPosition = cityPos;
                }
                // Besides returning positions, loadTownships replaces townshipAdapter with this
                // city's districts, and the adapter built just below wraps it.
                int[] selections = loadTownships(cityName, town);
                String hint = activity.getString(R.string.zip_township);
                // The new township adapter goes to the township spinner beside the city spinner
                // that fired (parent).
                switch (parent.getId()) {
                    case R.id.company_city_spinner:
                        // The old postal code belongs to the previous township, so it is cleared.
                        // The township listener fills it again once a township above the hint is
                        // selected.
                        companyAddressView.setText("");
                        companyTownshipSpinner.setAdapter(new HintSpinnerAdapter(townshipAdapter, R.layout.spinner_text_item, hint, activity));
                        companyTownshipSpinner.setSelection(selections[1]);
                        break;
                    case R.id.city_spinner:
                        personalAddressView.setText("");
                        townshipSpinner.setAdapter(new HintSpinnerAdapter(townshipAdapter, R.layout.spinner_text_item, hint, activity));
                        townshipSpinner.setSelection(selections[1]);
                        break;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Shared by both township spinners. It turns the chosen district name into a postal code shown
     * in the address view of the same pair.
     */
    private final AdapterView.OnItemSelectedListener townshipSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int townshipPos, long id) {
            Log.v(TAG, "TownshipSelected position = " + townshipPos);
            if (townshipPos > 0) {
                // The name comes from the spinner itself, so it matches the district strings that
                // loadTownships put into townshipAdapter.
                String townshipName = parent.getSelectedItem().toString();
                Log.v(TAG, "TownshipSelected position = " + townshipPos + " " + townshipName);
                // The city index comes from the stored 1-based city position of the spinner pair
                // that fired. For example, position 3 reads district list 2.
                int index = 0;
                switch (parent.getId()) {
                    case R.id.company_township_spinner:
                        index = companyCityPosition - 1;
                        break;
                    case R.id.township_spinner:
                        index = cityPosition - 1;
                        break;
                }
                // Reads the districtList of the city at that 0-based index, in the same order as
                // the city spinner rows after the hint.
                JSONArray townships = loadDistricts(index);
                String code = "";
                // A linear scan that stops at the first name match. If nothing matches, code stays
                // empty and the address view is cleared, and an entry that fails to parse is
                // skipped.
                for (int i = 0; i < townships.length(); i++) {
                    try {
                        JSONObject township = townships.getJSONObject(i);
                        String name = township.getString("name");
                        if (townshipName != null && townshipName.equals(name)) {
                            code = township.getString("postCode");
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The found postal code is shown in the address view of the same pair.
                switch (parent.getId()) {
                    case R.id.company_township_spinner:
                        companyAddressView.setText(code);
                        break;
                    case R.id.township_spinner:
                        personalAddressView.setText(code);
                        break;
                }

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    /**
     * The constructor context cast to Activity. It supplies the layout inflater, string resources,
     * toasts and the context for adapters and web links.
     */
    private Activity activity;
    /**
     * The parsed zip-code file: each element has a "name" and a "districtList" of objects with
     * "name" and "postCode". Its order matches cityAdapter, which lets spinner positions map
     * directly to indices.
     */
    private JSONArray zipCodeData;

    private TextInputEditText donateCodeInput;
    private TextInputEditText phoneBarcodeInput;
    private TextInputEditText certificateInput;
    private TextInputEditText addressDetailInput;
    private TextInputEditText companyNameInput;
    private TextInputEditText vatNumberInput;
    private TextInputEditText companyAddressDetailInput;
    private AppCompatSpinner citySpinner;
    private AppCompatSpinner townshipSpinner;
    private AppCompatSpinner companyCitySpinner;
    private AppCompatSpinner companyTownshipSpinner;
    private TextView personalAddressView;
    private TextView companyAddressView;

    private RadioGroup invoiceTypeGroup;
    private RadioGroup deviceTypeGroup;
    /**
     * Plain list of city names. HintSpinnerAdapter adds the hint row at position 0, so spinner
     * positions are one higher than indices here.
     */
    private ArrayAdapter cityAdapter;
    /**
     * Replaced on every loadTownships call, so it always holds the districts of the city loaded
     * last. It is wrapped right after each call, before another call can replace it.
     */
    private ArrayAdapter townshipAdapter;
    /**
     * 1-based spinner positions of the selected city for the personal and company pairs, with 0
     * meaning none.
     */
    private int cityPosition;
    private int companyCityPosition;

    /**
     * The key is both the shared-preference name the address came from and the choice of which
     * spinner pair to fill. Any other key is ignored after the townships are loaded.
     */
    private void applyParsedAddress(String key, String address) {
        Log.v(TAG, key + " = '" + address + "'");
        // Parts are read by position: 0 postal code, 1 city, 2 district, 3 detail.
        String[] items = WelnenixUtility.parseAddress(address);
        String postalCode = items[0];
        String city = items[1];
        String district = items[2];
        String detail = items[3];
        // An unknown or empty city gives {0, 0} and an empty township list, so both spinners stay
        // on their hints.
        int[] selections = loadTownships(city, district);
        String hint = activity.getString(R.string.zip_township);
        switch (key) {
            case "Parse_Address":
                // Stored before setSelection so that when the city listener later sees this same
                // position, it keeps the preselected township instead of resetting it.
                cityPosition = selections[0];
                personalAddressView.setText(postalCode);
                addressDetailInput.setText(detail);
                // The township adapter is installed before either selection, so
                // townshipSpinner.setSelection indexes the districts of the parsed city.
                townshipSpinner.setAdapter(new HintSpinnerAdapter(townshipAdapter, R.layout.spinner_text_item, hint, activity));
                citySpinner.setSelection(selections[0]);
                townshipSpinner.setSelection(selections[1]);
                break;
            case "Parse_Company_Address":
                companyCityPosition = selections[0];
                companyAddressView.setText(postalCode);
                companyAddressDetailInput.setText(detail);
                companyTownshipSpinner.setAdapter(new HintSpinnerAdapter(townshipAdapter, R.layout.spinner_text_item, hint, activity));
                companyCitySpinner.setSelection(selections[0]);
                companyTownshipSpinner.setSelection(selections[1]);
                break;
        }

    }

    /**
     * Returns {city, township} as 1-based spinner positions, with 0 where no match is found. For
     * example, a city at array index 4 whose district sits at j = 2 gives {5, 3}. The loop ends at
     * the first matching city, and when district names repeat, the last match wins.
     */
    private int[] loadTownships(String cityName, String township) {
        Log.v(TAG, "updateTownshipAdapter (" + cityName + "," + township + ")");
        ArrayList<String> townshipData = new ArrayList<>();
        int city_pos = 0, township_pos = 0;
        // A null or empty city name skips the loop entirely, leaving an empty township list and
        // {0, 0}.
        for (int i = 0; cityName != null && !cityName.isEmpty() && i < zipCodeData.length(); i++) {
            try {
                JSONObject cityData = zipCodeData.getJSONObject(i);
                String name = cityData.getString("name");
                if (cityName.equals(name)) {
                    city_pos = i + 1;
                    JSONArray districtData = cityData.getJSONArray("districtList");
                    for (int j = 0; j < districtData.length(); j++) {
                        JSONObject os = districtData.getJSONObject(j);
                        String district = os.getString("name");
                        townshipData.add(district);
                        if (township != null && !township.isEmpty() && township.equals(district)) {
                            township_pos = j + 1;
                        }
                    }
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Side effect that callers rely on: they wrap this new adapter in a HintSpinnerAdapter
        // right after the call.
        townshipAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item,
                townshipData);
        Log.v(TAG, "updateTownshipAdapter (" + city_pos + "," + township_pos + ")");

        return new int[]{city_pos, township_pos};
    }

    /**
     * Takes a 0-based index into zipCodeData. It returns null when the entry or its districtList
     * cannot be read.
     */
    private JSONArray loadDistricts(int index) {
        JSONArray townships = null;
        try {
            JSONObject cityData = zipCodeData.getJSONObject(index);
            townships = cityData.getJSONArray("districtList");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return townships;
    }

    /**
     * Constructor used when the view is inflated from XML, and it builds the whole form at once.
     */
    public InvoiceChooseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The view must be created with an Activity context, otherwise this cast throws
        // ClassCastException.
        activity = (Activity) context;
        if (activity != null) {
            // Inflated without a parent and then added as the only child of this FrameLayout.
            @SuppressLint("InflateParams") LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.content_invoice_choose, null);
            if (layout != null) {
                addView(layout);
                bindViews(layout);
            }
        }
    }


    private void bindViews(LinearLayout layout) {
        layout.findViewById(R.id.btn_apply_love).setOnClickListener(clickListener);
        layout.findViewById(R.id.btn_apply_identical).setOnClickListener(clickListener);
        layout.findViewById(R.id.btn_apply_phone_barcode).setOnClickListener(clickListener);

        invoiceTypeGroup = layout.findViewById(R.id.invoice_type_group);
        invoiceTypeGroup.setOnCheckedChangeListener(radioCheckListener);

        deviceTypeGroup = layout.findViewById(R.id.radio_group_device);
        deviceTypeGroup.setOnCheckedChangeListener(radioCheckListener);

        donateCodeInput = layout.findViewById(R.id.edit_text_donate_number);
        phoneBarcodeInput = layout.findViewById(R.id.edit_text_phone_barcode);
        certificateInput = layout.findViewById(R.id.edit_text_identical_number);
        addressDetailInput = layout.findViewById(R.id.edit_text_detail_address);
        companyNameInput = layout.findViewById(R.id.edit_text_company_name);
        vatNumberInput = layout.findViewById(R.id.edit_text_vat_number);
        companyAddressDetailInput = layout.findViewById(R.id.edit_text_company_address);
        companyAddressView = layout.findViewById(R.id.text_view_company_address);
        personalAddressView = layout.findViewById(R.id.text_view_personal_address);
        citySpinner = layout.findViewById(R.id.city_spinner);
        townshipSpinner = layout.findViewById(R.id.township_spinner);
        companyCitySpinner = layout.findViewById(R.id.company_city_spinner);
        companyTownshipSpinner = layout.findViewById(R.id.company_township_spinner);

        // The city list is built in file order, which keeps cityAdapter positions in step with
        // zipCodeData indices.
        String jsonData = WelnenixUtility.loadJsonFileToString(activity, "taiwanZipCode.json");
        try {
            ArrayList<String> cities = new ArrayList<>();
            zipCodeData = new JSONArray(jsonData);
            for (int i = 0; i < zipCodeData.length(); i++) {
                JSONObject cityData = zipCodeData.getJSONObject(i);
                String city = cityData.getString("name");
                cities.add(city);
            }
            cityAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item,
                    cities);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both city spinners share one cityAdapter, each behind its own hint wrapper.
        String hint = activity.getString(R.string.zip_city);
        citySpinner.setAdapter(new HintSpinnerAdapter(cityAdapter, R.layout.spinner_text_item, hint, activity));
        companyCitySpinner.setAdapter(new HintSpinnerAdapter(cityAdapter, R.layout.spinner_text_item, hint, activity));
        // A missing key gives an empty string, which applyParsedAddress still parses.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String address = prefs.getString("Parse_Address", "");
        String companyAddress = prefs.getString("Parse_Company_Address", "");
        // Saved addresses are applied before any selection listener is attached, so these
        // programmatic selections do not trigger township reloads.
        applyParsedAddress("Parse_Address", address);
        applyParsedAddress("Parse_Company_Address", companyAddress);
        // Attached last. The spinners may still report their selection once after layout, which is
        // why the city listener compares against the stored positions.
        citySpinner.setOnItemSelectedListener(citySelectedListener);
        companyCitySpinner.setOnItemSelectedListener(citySelectedListener);
        townshipSpinner.setOnItemSelectedListener(townshipSelectedListener);
        companyTownshipSpinner.setOnItemSelectedListener(townshipSelectedListener);
    }

    /**
     * Each apply button opens a fixed web page through WelnenixUtility.openWebsite, and other ids
     * are ignored.
     */
    private void handleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_apply_love:
                final String applyLoveCodeUrl = "https://www.einvoice.nat.gov.tw/APMEMBERVAN/XcaOrgPreserveCodeQuery/XcaOrgPreserveCodeQuery?CSRT=4350550699150711492";
                WelnenixUtility.openWebsite(activity, applyLoveCodeUrl);
                break;
            case R.id.btn_apply_identical:
                final String applyIdenticalCodeUrl = "https://www.einvoice.nat.gov.tw/APMEMBERVAN/GeneralCarrier/generalCarrier?mp=1";
                WelnenixUtility.openWebsite(activity, applyIdenticalCodeUrl);
                break;
            case R.id.btn_apply_phone_barcode:
                final String applyPhoneBarCodeUrl = "https://www.einvoice.nat.gov.tw/APMEMBERVAN/NPCBarcode/NPCBarcode!pwdApply?CSRT=6254043625770746539";
                WelnenixUtility.openWebsite(activity, applyPhoneBarCodeUrl);
                break;
        }
    }

    /**
     * Uses the company pair for company invoices and the personal pair for personal ones, whatever
     * carrier is checked. Other types return empty. A spinner still on its hint contributes an
     * empty part.
     */
    public String getAddress() {
        String postalCode = "", city = "", township = "", detail = "";
        switch (invoiceTypeGroup.getCheckedRadioButtonId()) {
            case R.id.radio_company:
                postalCode = companyAddressView.getText().toString();
                city = companyCitySpinner.getSelectedItemPosition() > 0 ? companyCitySpinner.getSelectedItem().toString() : "";
                township = companyTownshipSpinner.getSelectedItemPosition() > 0 ? companyTownshipSpinner.getSelectedItem().toString() : "";
                detail = companyAddressDetailInput.getText().toString().trim();
                break;
            case R.id.radio_personal:
                postalCode = personalAddressView.getText().toString();
                city = citySpinner.getSelectedItemPosition() > 0 ? citySpinner.getSelectedItem().toString() : "";
                township = townshipSpinner.getSelectedItemPosition() > 0 ? townshipSpinner.getSelectedItem().toString() : "";
                detail = addressDetailInput.getText().toString().trim();
                break;
        }
        String address = "";
        // Postal code and detail are both required, otherwise the result is empty. For example,
        // postal code 100, city CityA, township DistB and detail "No. 1" give
        // "100:::CityA:::DistB:::No. 1".
        if (!postalCode.isEmpty() && !detail.isEmpty()) {
            ArrayList<String> parts = new ArrayList<>(Arrays.asList(postalCode, city, township, detail));
            address = TextUtils.join(":::", parts);
        }
        Log.v(TAG, "address = " + address);
        return address;
    }

    public String getCompanyName() {
        return companyNameInput.getText().toString();
    }

    /**
     * Only certificate and phone carriers have a code. Paper, green or no choice return an empty
     * string.
     */
    public String getDeviceCode() {
        String code = "";
        switch (deviceTypeGroup.getCheckedRadioButtonId()) {
            case R.id.radio_ident:
                code = certificateInput.getText().toString();
                break;
            case R.id.radio_phone:
                code = phoneBarcodeInput.getText().toString();
                break;
        }
        return code;
    }

    /**
     * Only personal invoices report a carrier: phone, green, ident or paper. Donated, company and
     * unchecked states return an empty string.
     */
    public String getDeviceType() {
        String deviceType = "";
        switch (invoiceTypeGroup.getCheckedRadioButtonId()) {
            case R.id.radio_public:
                break;
            case R.id.radio_personal:
                switch (deviceTypeGroup.getCheckedRadioButtonId()) {
                    case R.id.radio_phone:
                        deviceType = "phone";
                        break;
                    case R.id.radio_green:
                        deviceType = "green";
                        break;
                    case R.id.radio_ident:
                        deviceType = "ident";
                        break;
                    case R.id.radio_paper:
                        deviceType = "paper";
                        break;
                }
                break;
            case R.id.radio_company:
                break;
        }
        return deviceType;
    }

    public String getDonateCode() {
        return donateCodeInput.getText().toString();
    }

    /**
     * Maps donate to "donate", personal to "two" and company to "three", with an empty string when
     * nothing is checked.
     */
    public String getInvoiceType() {
        String invoiceType = "";
        switch (invoiceTypeGroup.getCheckedRadioButtonId()) {
            case R.id.radio_public:
                invoiceType = "donate";
                break;
            case R.id.radio_personal:
                invoiceType = "two";
                break;
            case R.id.radio_company:
                invoiceType = "three";
                break;
        }
        return invoiceType;
    }

    public String getVatNumber() {
        return vatNumberInput.getText().toString();
    }

    /**
     * Checks only the fields of the active section, in form order, and stops at the first empty
     * one. That field gets a toast, an error mark and focus. Green carriers and an unchecked group
     * pass. Emptiness is tested without trimming, so a field of spaces counts as filled.
     */
    public boolean validateInput() {
        boolean allValid = true;
        switch (invoiceTypeGroup.getCheckedRadioButtonId()) {
            case R.id.radio_public:
                if (donateCodeInput.getText().toString().isEmpty()) {
                    Toast.makeText(activity, R.string.message_hint_writing, Toast.LENGTH_SHORT).show();
                    donateCodeInput.setError(activity.getString(R.string.message_hint_writing));
                    donateCodeInput.requestFocus();
                    allValid = false;
                }
                break;
            case R.id.radio_personal:
                switch (deviceTypeGroup.getCheckedRadioButtonId()) {
                    case R.id.radio_phone:
                        if (phoneBarcodeInput.getText().toString().isEmpty()) {
                            Toast.makeText(activity, R.string.message_hint_writing, Toast.LENGTH_SHORT).show();
                            phoneBarcodeInput.setError(activity.getString(R.string.message_hint_writing));
                            phoneBarcodeInput.requestFocus();
                            allValid = false;
                        }
                        break;
                    case R.id.radio_ident:
                        if (certificateInput.getText().toString().isEmpty()) {
                            Toast.makeText(activity, R.string.message_hint_writing, Toast.LENGTH_SHORT).show();
                            certificateInput.setError(activity.getString(R.string.message_hint_writing));
                            certificateInput.requestFocus();
                            allValid = false;
                        }
                        break;
                    case R.id.radio_paper:
                        // Position 0 is the hint row. Its selected view is cast to TextView so the
                        // error mark can be shown on the spinner itself.
                        if (citySpinner.getSelectedItemPosition() == 0) {
                            TextView view = (TextView) citySpinner.getSelectedView();
                            String city_error = activity.getString(R.string.zip_city_error);
                            view.setError(city_error);
                            Toast.makeText(activity, city_error, Toast.LENGTH_SHORT).show();
                            citySpinner.requestFocus();
                            allValid = false;
                        } else if (townshipSpinner.getSelectedItemPosition() == 0) {
                            TextView view = (TextView) townshipSpinner.getSelectedView();
                            String town_error = activity.getString(R.string.zip_township_error);
                            view.setError(town_error);
                            Toast.makeText(activity, town_error, Toast.LENGTH_SHORT).show();
                            townshipSpinner.requestFocus();
                            allValid = false;
                        } else if (addressDetailInput.getText().toString().isEmpty()) {
                            Toast.makeText(activity, R.string.message_hint_writing, Toast.LENGTH_SHORT).show();
                            addressDetailInput.setError(activity.getString(R.string.message_hint_writing));
                            addressDetailInput.requestFocus();
                            allValid = false;
                        }
                        break;
                }
                break;
            case R.id.radio_company:
                if (companyNameInput.getText().toString().isEmpty()) {
                    Toast.makeText(activity, R.string.message_hint_writing, Toast.LENGTH_SHORT).show();
                    companyNameInput.setError(activity.getString(R.string.message_hint_writing));
                    companyNameInput.requestFocus();
                    allValid = false;
                } else if (vatNumberInput.getText().toString().isEmpty()) {
                    Toast.makeText(activity, R.string.message_hint_writing, Toast.LENGTH_SHORT).show();
                    vatNumberInput.setError(activity.getString(R.string.message_hint_writing));
                    vatNumberInput.requestFocus();
                    allValid = false;
                } else if (companyCitySpinner.getSelectedItemPosition() == 0) {
                    TextView view = (TextView) companyCitySpinner.getSelectedView();
                    String city_error = activity.getString(R.string.zip_city_error);
                    view.setError(city_error);
                    Toast.makeText(activity, R.string.zip_city_error, Toast.LENGTH_SHORT).show();
                    companyCitySpinner.requestFocus();
                    allValid = false;
                } else if (companyTownshipSpinner.getSelectedItemPosition() == 0) {
                    TextView view = (TextView) companyTownshipSpinner.getSelectedView();
                    String town_error = activity.getString(R.string.zip_township_error);
                    view.setError(town_error);
                    Toast.makeText(activity, R.string.zip_township_error, Toast.LENGTH_SHORT).show();
                    companyTownshipSpinner.requestFocus();
                    allValid = false;
                } else if (companyAddressDetailInput.getText().toString().isEmpty()) {
                    Toast.makeText(activity, R.string.message_hint_writing, Toast.LENGTH_SHORT).show();
                    companyAddressDetailInput.setError(activity.getString(R.string.message_hint_writing));
                    companyAddressDetailInput.requestFocus();
                    allValid = false;
                }
                break;
        }
        return allValid;
    }
}
