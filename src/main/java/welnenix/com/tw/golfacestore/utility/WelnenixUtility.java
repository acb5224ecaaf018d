/*
 * Static helpers shared across the app, with no state of their own beyond the default
 * SharedPreferences they read and write. The signed-in profile flows through those preferences:
 * setParseUserInfo stores the session and profile keys, getUserSession and isLoginWelnenix read
 * the session back, changeParseAccount rewrites the name and phone keys, and clearLoginInfo
 * removes them. Text helpers parse ":::"-separated addresses, dates in three patterns, emails,
 * URLs and phone numbers through libphonenumber. composeSearchConditionFromUri and getFilterCount
 * turn deep-link parameters into a SearchCondition and count its active filters. The remaining
 * methods launch outside activities (dialer, email, browser, store, share sheet) and handle view
 * chores such as keyboard visibility, sizes, height animations and QR bitmaps; the contact dialog
 * sends its Line and Facebook options through openWebsite's URL check.
 */
package welnenix.com.tw.golfacestore.utility;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.data_class.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UnknownFormatConversionException;

public class WelnenixUtility {

    /**
     * Log tag is the fully qualified class name, used by every Log call in this class.
     */
    private static final String TAG = WelnenixUtility.class.getName();

    /**
     * Builds a 4x5 colour matrix whose RGB rows ignore the source pixel and add a constant offset,
     * while the alpha row copies source alpha. Every opaque pixel of the icon therefore takes one
     * flat colour and transparent areas stay transparent. The offsets come from masking each
     * channel out of the packed int and dividing it down; the alpha byte of color is not used.
     */
    public static void setImageColorFilter(ImageView icon, int color) {
        int red = (color & 0xFF0000) / 0xFFFF;
        int green = (color & 0xFF00) / 0xFF;
        int blue = color & 0xFF;

        float[] matrix = {
                0, 0, 0, 0, red
                , 0, 0, 0, 0, green
                , 0, 0, 0, 0, blue
                , 0, 0, 0, 1, 0};

        ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
        icon.setColorFilter(colorFilter);
    }

    /**
     * Removes exactly the keys written by setParseUserInfo; dropping "User_Session" is what makes
     * isLoginWelnenix return false.
     */
    public static void clearLoginInfo(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.remove("User_Session");
        editor.remove("Parse_User_Name");
        editor.remove("Parse_Real_Name");
        editor.remove("Parse_Phone_Number");
        editor.remove("Parse_User_Image");
        editor.remove("Parse_Birthday");
        editor.remove("Parse_Date_Start_Playing");
        editor.remove("Parse_Email");
        editor.remove("Parse_Address");
        editor.remove("Parse_Company_Address");
        editor.remove("Parse_Sex");
        editor.remove("Parse_Refer_Code");

        editor.apply();

    }

    /**
     * A null userInfo leaves stored values untouched. The keys written here must stay in step with
     * clearLoginInfo. Passing null as session removes "User_Session", so isLoginWelnenix then
     * reports false. apply() writes to disk asynchronously, but the in-memory values are visible
     * at once.
     */
    public static void setParseUserInfo(Context context, String session, UserInfo userInfo) {

        if (userInfo == null) {
            return;
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putString("User_Session", session);
        editor.putString("Parse_User_Name", userInfo.getUsername());
        editor.putString("Parse_Real_Name", userInfo.getRealName());
        editor.putString("Parse_Phone_Number", userInfo.getPhoneNumber());
        editor.putString("Parse_User_Image", userInfo.getUserImage());

        editor.putString("Parse_Birthday", userInfo.getBirthday());
        editor.putString("Parse_Date_Start_Playing", userInfo.getDateStartPlaying());
        editor.putString("Parse_Email", userInfo.getContactEmail());
        editor.putString("Parse_Address", userInfo.getAddress());
        editor.putString("Parse_Company_Address", userInfo.getCompanyAddress());
        editor.putString("Parse_Sex", userInfo.getSex());
        editor.putString("Parse_Refer_Code", userInfo.getReferCode());

        editor.apply();

    }


    public static void openContactDialog(final Activity activity, final String channel) {

        // Item order fixes the index that `which` receives below: 0 phone, 1 email, 2 Line, 3
        // Facebook. The first label is the contact-dialog title resource formatted with the phone
        // number string.
        String[] contactName = new String[]{String.format(activity.getString(R.string.title_contact_dialog_wechat), activity.getString(R.string.welnenix_phone_number)), activity.getString(R.string.welnenix_contact_email), "Line", "Facebook"};
        AlertDialog.Builder contactDialogTypeBuilder = new AlertDialog.Builder(activity);

        contactDialogTypeBuilder.setTitle(R.string.title_contact_dialog);
        contactDialogTypeBuilder.setItems(contactName, (dialog, which) -> {
            switch (which) {
                case 0:

                    // With no channel, the event has a generic name and the method goes under a
                    // "method" property. With a channel, the channel string itself becomes the
                    // event name and the method goes under "channel". Every option below repeats
                    // this pattern.
                    if (channel == null) {
                        MixpanelUtility.trackActionWithData(
                                activity.getApplication(),
                                "A Contact Method Clicked",
                                "method", "PHONE");
                    } else {
                        MixpanelUtility.trackActionWithData(
                                activity.getApplication(),
                                channel,
                                "channel", "PHONE");
                    }

                    // ACTION_DIAL only opens the dialer prefilled with the number; the user still
                    // has to place the call.
                    Intent makeCallIntent = new Intent(Intent.ACTION_DIAL);
                    makeCallIntent.setData(Uri.parse("tel:" + activity.getString(R.string.welnenix_phone_number)));
                    activity.startActivity(makeCallIntent);
                    break;

                case 1:

                    if (channel == null) {
                        MixpanelUtility.trackActionWithData(
                                activity.getApplication(),
                                "A Contact Method Clicked",
                                "method", "EMAIL");
                    } else {
                        MixpanelUtility.trackActionWithData(
                                activity.getApplication(),
                                channel,
                                "channel", "EMAIL");
                    }

                    // ACTION_SENDTO with a mailto: URI limits the handlers to apps that accept
                    // email.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:" + activity.getString(R.string.welnenix_contact_email)));
                    activity.startActivity(emailIntent);
                    break;

                case 2:

                    if (channel == null) {
                        MixpanelUtility.trackActionWithData(
                                activity.getApplication(),
                                "A Contact Method Clicked",
                                "method", "LINE");
                    } else {
                        MixpanelUtility.trackActionWithData(
                                activity.getApplication(),
                                channel,
                                "channel", "LINE");
                    }

                    // Goes through openWebsite, so the resource URL must pass isValidWebUrl or
                    // nothing opens and only an error is logged.
                    WelnenixUtility.openWebsite(activity, activity.getString(R.string.welnenix_contact_line_url));
                    break;

                case 3:

                    if (channel == null) {
                        MixpanelUtility.trackActionWithData(
                                activity.getApplication(),
                                "A Contact Method Clicked",
                                "method", "FB");
                    } else {
                        MixpanelUtility.trackActionWithData(
                                activity.getApplication(),
                                channel,
                                "channel", "FB");
                    }

                    WelnenixUtility.openWebsite(activity, activity.getString(R.string.welnenix_contact_fb_url));
                    break;

                default:
                    break;
            }
        });

        contactDialogTypeBuilder.show();
    }


    public static void openMyAppInGooglePlay(Activity fromActivity) {
        final String appPackageName = fromActivity.getPackageName(); // getPackageName() from Context or Activity object

        try {
            fromActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            fromActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }

    }

    private static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }


    /**
     * Formats the price as currency for the Traditional Chinese locale. With minimum fraction
     * digits set to 0, an integer price prints with no decimal places.
     */
    public static String getLocaleCurrencyFormat(int price) {
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(Locale.TRADITIONAL_CHINESE);
        currencyFormatter.setMinimumFractionDigits(0);
        return currencyFormatter.format(price);
    }

    /**
     * Hashes the string's bytes in the platform default charset and appends Integer.toHexString of
     * each digest byte's unsigned value (b & 0xFF). Returns an empty string when the MD5 algorithm
     * is unavailable; a null argument throws NullPointerException.
     */
    public static String getMD5String(String string) {

        final MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(Integer.toHexString(b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Masks out the screen size bucket. LARGE and XLARGE compare as greater or equal, so both
     * count as tablets, while SMALL and NORMAL do not.
     */
    public static boolean isTabletDevice(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Multiplies by the display density scale; for example, 16 dp at density 2.0 gives 32 px. A
     * null context yields 0 rather than throwing.
     */
    public static float dpToPx(Context context, float dp) {
        if (context == null) {
            return 0;
        }
        return dp * getDensity(context);
    }

    /**
     * Inverse of dpToPx: 48 px at density 3.0 gives 16 dp. A null context yields 0.
     */
    public static float pxToDp(Context context, float px) {
        if (context == null) {
            return 0;
        }
        return px / getDensity(context);
    }

    /**
     * Uses the default locale's integer format, so grouping separators follow the device locale;
     * for example, 1234567 becomes "1,234,567" in an English locale.
     */
    public static String getNumberFormat(int number) {
        return NumberFormat.getIntegerInstance().format(number);
    }

    /**
     * Disables the button and dims it. The background drawable is multiplied by a translucent
     * white colour and the text colour is changed. This method does not undo these changes, so
     * re-enabling the button needs its own restore step.
     */
    public static void setButtonDisable(Context context, final AppCompatButton button) {
        button.setEnabled(false);
        button.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.white_20percent), PorterDuff.Mode.MULTIPLY);
        button.setTextColor(ContextCompat.getColor(context, R.color.white_40percent));
    }

    /**
     * Returns the height of the window's content view. This is 0 until the view has been laid out.
     * A null activity, window or view also gives 0.
     */
    public static int getDisplayHeight(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return 0;
        }
        View contentView = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);

        if (contentView == null) {
            return 0;
        }

        return contentView.getHeight();
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int result = 0;
        // Looks up the platform's own status_bar_height dimension by name at runtime. If that
        // resource does not exist, the id is 0 and the method returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Width in pixels from the display metrics of the context's resources, which follows the
     * current orientation.
     */
    public static int getScreenWidth(Context context) {
        if (context == null || context.getResources() == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Each value is sent only when it is non-null, so a null leaves whatever Crashlytics already
     * holds for that field.
     */
    public static void setCrashlyticsUser(String parseUserName, String parseRealName) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        if (parseUserName != null) {
            crashlytics.setUserId(parseUserName);
        }

        if (parseRealName != null) {
            crashlytics.setCustomKey("realName", parseRealName);
        }
    }

    /**
     * Splits a stored address on ":::" and expects at least four parts. Fewer parts, including
     * from null or empty input, produce four empty strings, so callers can index 0 to 3; more than
     * four parts are returned as they are. String.split drops trailing empty strings, so
     * "A:::B:::C:::" yields only three parts and is replaced by four blanks.
     */
    public static String[] parseAddress(String sourceAddress) {

        String address;

        if (sourceAddress == null) {
            address = "";
        } else {
            address = sourceAddress;
        }

        final String addressDelimiter = ":::";

        ArrayList<String> addressArray = new ArrayList<>(Arrays.asList(address.split(addressDelimiter)));

        if (addressArray.size() < 4) {
            addressArray = new ArrayList<>(Arrays.asList("", "", "", ""));
        }

        Log.v(TAG, "parseAddress " + addressArray.toString());

        return addressArray.toArray(new String[0]);
    }

    /**
     * Turns a four-part ":::" address into display form: "A:::B:::C:::D" becomes "(A)BCD". Any
     * other part count returns the source unchanged, including null.
     */
    public static String getShownAddress(String sourceAddress) {

        String address;

        if (sourceAddress == null) {
            address = "";
        } else {
            address = sourceAddress;
        }

        final String addressDelimiter = ":::";

        ArrayList<String> addressArray = new ArrayList<>(Arrays.asList(address.split(addressDelimiter)));

        String shownAddress;
        if (addressArray.size() == 4) {
            shownAddress = String.format("(%s)%s%s%s", addressArray.get(0), addressArray.get(1), addressArray.get(2), addressArray.get(3));
        } else {
            shownAddress = sourceAddress;
        }

        return shownAddress;
    }

    /**
     * Tries up to three patterns in order, chosen by the separator present: slash, then dash, then
     * the 年 character. A failed parse falls through to the next test. Null is returned when none
     * succeeds or the input is null. DateFormat.parse reads a matching prefix, so text after the
     * date is ignored.
     */
    public static Date getDateByString(String dateText) {

        Log.v(TAG, "dateText = " + dateText);

        if (dateText == null) {
            return null;
        }

        if (dateText.contains("/")) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            try {
                Date date = dateFormat.parse(dateText);
                return date;
            } catch (ParseException | UnknownFormatConversionException e) {
                e.printStackTrace();
            }
        }

        if (dateText.contains("-")) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            try {
                return dateFormat.parse(dateText);
            } catch (ParseException | UnknownFormatConversionException e) {
                e.printStackTrace();
            }
        }

        if (dateText.contains("年")) {
            Log.v(TAG, "Test in HTC format??");
            DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
            try {
                return dateFormat.parse(dateText);
            } catch (ParseException | UnknownFormatConversionException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Maps deep-link query parameters onto a new SearchCondition. A non-empty courseNameKeyword
     * selects search type 2 with that name; otherwise the type is 1. A missing or empty teeOffDate
     * or region leaves that field at its default.
     */
    public static SearchCondition composeSearchConditionFromUri(Uri uri) {

        SearchCondition searchCondition = new SearchCondition();

        //Parameter from uri
        String player = uri.getQueryParameter("player");
        String region = uri.getQueryParameter("region");
        String courseNameKeyword = uri.getQueryParameter("courseNameKeyword");
        String teeOffDate = uri.getQueryParameter("teeOffDate");
        String include = uri.getQueryParameter("include");
        String priceMin = uri.getQueryParameter("priceMin");
        String priceMax = uri.getQueryParameter("priceMax");

        if (courseNameKeyword != null && !courseNameKeyword.isEmpty()) {
            searchCondition.setSearchType(2);
            searchCondition.setCourseName(courseNameKeyword);
        } else {
            searchCondition.setSearchType(1);
        }

        if (teeOffDate != null && !teeOffDate.isEmpty()) {
            searchCondition.setTeeOffDate(teeOffDate);
        }

        if (region != null && !region.isEmpty()) {
            searchCondition.setSelectedArea(region);
        }


        // Only a null include is skipped. "a,b" gives ["a","b"], while an empty include becomes a
        // one-element list holding "", because "".split(",") returns [""].
        if (include != null) {
            Log.v(TAG, "include = " + include);
            String[] includeLabels = include.split(",");
            Log.v(TAG, "includeLabels = " + Arrays.toString(includeLabels));
            searchCondition.setIncludeLabel(new ArrayList<>(Arrays.asList(includeLabels)));
        }

        // Integer.parseInt throws NumberFormatException for a missing (null) or non-numeric value.
        // Each numeric field is therefore set only when its parameter parses and otherwise keeps
        // its default, and one bad value does not stop the others.
        try {
            searchCondition.setPlayersCount(Integer.parseInt(player));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            searchCondition.setPriceMax(Integer.parseInt(priceMax));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            searchCondition.setPriceMin(Integer.parseInt(priceMin));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return searchCondition;
    }

    /**
     * Reads the session stored by setParseUserInfo. Returns null for a null context or when no
     * session is stored.
     */
    public static String getUserSession(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getString("User_Session", null);
    }

    /**
     * Login state is only the presence of a stored session string; its content is not checked.
     */
    public static boolean isLoginWelnenix(Context context) {
        return getUserSession(context) != null;
    }

    /**
     * Requires non-blank text longer than three characters that matches the platform email
     * pattern. A null argument throws NullPointerException inside the try and ends as false.
     */
    public static boolean isValidEmail(String email) {

        try {
            return !email.trim().isEmpty() && email.length() > 3 && Patterns.EMAIL_ADDRESS.matcher(email).matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requires non-blank text that matches the platform web URL pattern. A null argument is caught
     * and yields false.
     */
    public static boolean isValidWebUrl(String url) {
        try {
            return !url.trim().isEmpty() && Patterns.WEB_URL.matcher(url).matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only numbers whose type is MOBILE or FIXED_LINE_OR_MOBILE reach the final isValidNumber check. Every
     * other type, and any NumberParseException caught here, yields false.
     */
    public static boolean isValidPhoneNumber(String phoneNumber, String regionCode) {

        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // regionCode is the default region for numbers written without a leading '+' and
            // country code. Unparsable text or an unusable region throws NumberParseException,
            // which is logged and gives false.
            PhoneNumber parsedNumber = phoneUtil.parse(phoneNumber, regionCode);
            PhoneNumberUtil.PhoneNumberType type = phoneUtil.getNumberType(parsedNumber);

            if (type == PhoneNumberUtil.PhoneNumberType.MOBILE || type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE) {
                return phoneUtil.isValidNumber(parsedNumber);
            } else {
                return false;
            }

        } catch (NumberParseException e) {
            Log.e(TAG, "NumberParseException was thrown: " + e.toString());
        }

        return false;

    }

    /**
     * This looser overload takes no region. Any non-blank text matching the platform's generic
     * phone pattern passes, whatever the number's type or country. Null is caught and gives false.
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        try {
            return !phoneNumber.trim().isEmpty() && Patterns.PHONE.matcher(phoneNumber).matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void openGooglePlayByPackageName(Activity fromActivity, String appPackageName) {
        try {
            fromActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            fromActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Compresses to JPEG at quality 100 and encodes with Base64.DEFAULT, which inserts line breaks
     * into the output. The full string is also written to the verbose log.
     */
    public static String getBase64ImageString(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOS);
        String encodedImage = Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
        Log.v(TAG, "encodedImage = " + encodedImage);
        return encodedImage;
    }

    // Returns the rotation in degrees stored in the image's EXIF orientation tag
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            // A missing orientation tag reads as ORIENTATION_NORMAL. That value and any other,
            // such as the mirrored orientations, leave degree at 0, as does an IOException while
            // opening the file.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Replaces the primary clip with a plain-text clip labelled "copy to clipboard". If the
     * clipboard service is unavailable, the call does nothing.
     */
    public static void dispatchClipboard(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("copy to clipboard", text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Reads the named asset with a single read into a buffer sized by available(), then decodes it
     * as UTF-8. An IOException, including one for a missing asset, is printed and gives null.
     */
    public static String loadJsonFileToString(Context context, String fromFile) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fromFile);
            if (is == null) {
                return null;
            }
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * For region "tw" in any case, returns the national form with spaces removed; otherwise the
     * concatenation of getCountryCode() and getNationalNumber() from the parsed value. A null countryCode gives null; a NumberParseException
     * while parsing gives an empty string.
     */
    public static String getParseUserName(String countryCode, String phoneNumber) {
        if (countryCode == null) {
            return null;
        }

        if (countryCode.equalsIgnoreCase("tw")) {
            return WelnenixUtility.getNationalNumber(countryCode, phoneNumber);
        } else {
            return WelnenixUtility.getCountryPhoneNumber(countryCode, phoneNumber);
        }

    }

    /**
     * Returns the digits of the country calling code followed by the national number, with no '+'
     * or separator: country code 81 and national number 312345678 give "81312345678". A parse
     * failure leaves the empty string.
     */
    public static String getCountryPhoneNumber(String countryCode, String rawPhoneNumber) {
        String phoneNumber = "";
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            PhoneNumber parsedNumber = phoneUtil.parse(rawPhoneNumber, countryCode);
            phoneNumber += parsedNumber.getCountryCode() + "" + parsedNumber.getNationalNumber();
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }
        return phoneNumber;
    }

    /**
     * Formats in the region's national style and strips spaces, keeping any other punctuation the
     * format adds, such as parentheses or dashes. Returns an empty string when parsing fails.
     */
    public static String getNationalNumber(String countryCode, String rawPhoneNumber) {
        String phoneNumber = "";
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            PhoneNumber parsedNumber = phoneUtil.parse(rawPhoneNumber, countryCode);
            Log.v(TAG, "parsedNumber = " + parsedNumber);
            phoneNumber = phoneUtil.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            phoneNumber = phoneNumber.replace(" ", "");
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }
        return phoneNumber;

    }

    /**
     * Returns the versionName from the app's own package info, or an empty string when the lookup
     * fails. versionName itself may be null.
     */
    public static String getAppVersionNumber(Activity activity) {

        PackageInfo pInfo = null;
        String version = "";
        try {
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pInfo != null) {
            version = pInfo.versionName;
        }
        return version;
    }

    /**
     * Counts active filter groups, at most three: price (any max set, or a min above 0), include
     * labels (a non-empty list), and time slot (early bird, or type "latebird"). For example,
     * priceMin 500 with no max, labels ["a","b"] and no time slot give 2.
     */
    public static int getFilterCount(SearchCondition searchCondition) {

        int filterCount = 0;

        int priceMin = searchCondition.getPriceMin();
        Integer priceMax = searchCondition.getPriceMax();

        Log.v(TAG, "priceMin = " + priceMin + " , priceMax = " + priceMax);

        if (priceMax != null || priceMin > 0) {
            filterCount++;
        }

        ArrayList<String> conditionList = searchCondition.getIncludeLabel();

        if (conditionList != null && conditionList.size() > 0) {
            filterCount++;
        }

        boolean isEarlyBird = searchCondition.isEarlyBird();
        String conditionType = searchCondition.getType();
        if (isEarlyBird || (conditionType != null && conditionType.equals("latebird"))) {
            filterCount++;
        }

        return filterCount;
    }

    /**
     * Updates only the user name and phone keys and leaves the session and the other profile keys
     * as they are. Each key is written in its own edit and apply.
     */
    public static void changeParseAccount(Context context, String parseUserName, String parsePhoneNumber) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPrefs.edit().putString("Parse_User_Name", parseUserName).apply();
        sharedPrefs.edit().putString("Parse_Phone_Number", parsePhoneNumber).apply();
    }

    /**
     * Uses reflection to null out InputMethodManager fields that still point at a view whose
     * context is destContext, so that context can be garbage collected after it is destroyed. A
     * field name absent on the running platform throws, the Throwable catch skips it, and the loop
     * moves to the next name.
     */
    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f = null;
        Object obj_get = null;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                // getDeclaredField finds only fields declared on the runtime class itself, not
                // inherited ones.
                f = imm.getClass().getDeclaredField(param);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                obj_get = f.get(imm);
                // A null or non-View value neither clears the field nor stops the loop.
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == destContext) { // 被InputMethodManager持有引用的context是想要目标销毁的
                        f.set(imm, null); // 置空，破坏掉path to gc节点
                    } else {
                        // 不是想要目标销毁的，即为又进了另一层界面了，不要处理，避免影响原逻辑,也就不用继续for循环了
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public static String getYoutubeVideoId(String youtubeUrl) {
        String video_id = youtubeUrl;
        if (youtubeUrl != null && youtubeUrl.length() != 0) {
            Uri uri = Uri.parse(youtubeUrl);
            String host = uri.getHost();
            if (host == null) {
                return video_id;
            }
            if (host.contains("youtu.be")) {
                video_id = uri.getLastPathSegment();
            } else if (host.contains("youtube.com")) {
                String path = uri.getPath();
                if (path != null && path.startsWith("/embed/")) {
                    video_id = uri.getLastPathSegment();
                } else {
                    video_id = uri.getQueryParameter("v");
                }
            }
        }
        return video_id;
    }

    /**
     * Shows the keyboard for the view that currently has focus, using SHOW_FORCED. With no focused
     * view, nothing happens.
     */
    public static void showSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    /**
     * Hides the keyboard using the focused view's window token. With nothing focused, the call
     * does nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * This variant takes an explicit view and passes flag 0, a plain request, unlike the
     * SHOW_FORCED used by the focus-based overload.
     */
    public static void showSoftKeyboard(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            if (imm != null) {
                imm.showSoftInput(view, 0);
            }
        }
    }

    /**
     * Hides the keyboard using the given view's window token. The activity is only checked for
     * null and used to reach the input service.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Opens url with an ACTION_VIEW intent only after the activity is non-null and isValidWebUrl
     * passes. If either check fails, an error is logged and nothing opens.
     */
    public static void openWebsite(Activity activity, String url) {

        if (activity == null) {
            Log.e(TAG, "activity == null");
            return;
        }

        if (!isValidWebUrl(url)) {
            Log.e(TAG, "!isValidWebUrl(url)");
            return;
        }

        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(webIntent);
    }

    /**
     * Renders contents as a black-on-white bitmap through ZXing's MultiFormatWriter; the format
     * argument chooses the symbology. Empty contents give null, and null contents throw. The
     * bitmap takes the BitMatrix's own width and height, which need not equal the requested ones.
     */
    public static Bitmap encodeAsQRBitmap(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight) throws WriterException {

        final int white = 0xFFFFFFFF;
        final int black = 0xFF000000;

        if (contents.length() == 0) {
            return null;
        }

        // Use UTF-8 only when the text contains characters beyond ISO-8859-1
        String encoding = null;
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                encoding = "UTF-8";
                break;
            }
        }
        // Null hints leave the writer's default character set in effect when every character fits
        // in one byte.
        Map<EncodeHintType, Object> hints = null;
        if (encoding != null) {
            hints = new HashMap<>(2);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = writer.encode(contents, format, desiredWidth, desiredHeight, hints);
        final int width = result.getWidth();
        final int height = result.getHeight();
        // The array is row-major ARGB: pixel (x, y) sits at y * width + x, the layout that
        // setPixels expects with a stride equal to width.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? black : white;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * shareTitle becomes the chooser's title, not part of the shared content. The subject extra is
     * the fixed "Subject Here" text, and shareContent is sent as EXTRA_TEXT.
     */
    public static void shareAction(Activity activity, String shareTitle, String shareContent) {

        Log.v(TAG, "shareTitle = " + shareTitle + " , shareContent = " + shareContent);
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareContent);
        activity.startActivity(Intent.createChooser(sharingIntent, shareTitle));
    }

    /**
     * Wraps an HTML fragment in a page whose CSS caps images at the container width and keeps
     * their aspect ratio.
     */
    public static String getResizeHtmlData(String originData) {
        return "<html><head><style>img{max-width: 100%; width:auto; height: auto;}</style></head><body>"
                + originData + "</body></html>";
    }

    /**
     * Returns true when OldVersion is lower than NewVersion, comparing element 0, then element 1,
     * then element 2. Each array needs at least two numeric parts; parse failures and short arrays
     * throw to the caller. For example, old ["2","1"] against new ["2","3"] is true at the second
     * part, and old ["2","3","9"] against new ["3","0"] is true at the first.
     */
    public static boolean compareMustUpdateVersion(String[] OldVersion, String[] NewVersion) {
        int oldVal1 = Integer.parseInt(OldVersion[0]);
        int newVal1 = Integer.parseInt(NewVersion[0]);

        if (oldVal1 < newVal1) {
            return true;
        } else if (oldVal1 > newVal1) {
            return false;
        } else {
            int oldVal2 = Integer.parseInt(OldVersion[1]);
            int newVal2 = Integer.parseInt(NewVersion[1]);

            if (oldVal2 < newVal2) {
                return true;
            } else if (oldVal2 > newVal2) {
                return false;
            } else {

                Log.v(TAG, "forceUpdateVersion.length = " + NewVersion.length + " , appVersion.length = " + OldVersion.length);

                // A missing third part on the old side counts as 0: old ["1","2"] against new
                // ["1","2","1"] compares 0 < 1 and returns true, while equal third parts return
                // false.
                if (NewVersion.length > 2) {

                    int oldVal3;

                    if (OldVersion.length > 2) {
                        oldVal3 = Integer.parseInt(OldVersion[2]);
                    } else {
                        oldVal3 = 0;
                    }

                    int newVal3 = Integer.parseInt(NewVersion[2]);

                    if (oldVal3 < newVal3) {
                        return true;
                    } else {
                        return false;
                    }

                } else {
                    // With no third part on the new side, the result depends only on whether the
                    // old third part, or 0 when absent, is below zero; old ["1","2","4"] against
                    // new ["1","2"] gives false.
                    int oldVal3;

                    if (OldVersion.length > 2) {
                        oldVal3 = Integer.parseInt(OldVersion[2]);
                    } else {
                        oldVal3 = 0;
                    }

                    if (oldVal3 < 0) {
                        return true;
                    } else {
                        return false;
                    }
                }

            }

        }

    }

    /**
     * The center is the middle of finalView in its parent's coordinates; getX and getY include
     * translation. Width and height copy startView's size and stay at the setting's defaults when
     * startView is null.
     */
    public static RevealAnimationSetting constructRevealSettings(View startView, View finalView) {

        RevealAnimationSetting revealAnimationSettingLegacy = new RevealAnimationSetting();
        int centerX = (int) (finalView.getX() + (finalView.getWidth() / 2));
        int centerY = (int) (finalView.getY() + (finalView.getHeight() / 2));
        revealAnimationSettingLegacy.setCenterX(centerX);
        revealAnimationSettingLegacy.setCenterY(centerY);

        if (startView != null) {
            int width = startView.getWidth();
            int height = startView.getHeight();

            revealAnimationSettingLegacy.setWidth(width);
            revealAnimationSettingLegacy.setHeight(height);
        }
        return revealAnimationSettingLegacy;
    }

    /**
     * Measures the view to find its natural height, shrinks it to 1 px and makes it visible, then
     * animates the layout height up to that value. On the final frame the height becomes
     * WRAP_CONTENT, so later content changes can resize the view. The duration converts pixels to
     * dp: 300 px at density 3.0 gives 100 ms.
     */
    public static Animation expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp per millisecond
        animation.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(animation);
        return animation;
    }

    /**
     * Animates from the current measured height toward 0 and sets GONE on the last frame. The
     * layout height is left at its last interpolated value, which expand overwrites when it runs.
     * The duration follows the same rule as expand: 240 px at density 2.0 gives 120 ms.
     */
    public static Animation collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp per millisecond
        animation.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(animation);
        return animation;
    }

    /**
     * Combines the parts as "date (week) time": "D", "Mon" and "08:00" give "D (Mon) 08:00". A
     * null or empty week returns dateStr alone, a null dateStr returns "", and a null time leaves
     * a trailing space after the parenthesis.
     */
    public static String timeFormat(String dateStr, String week, String time) {

        String timeText;

        if (dateStr == null || week == null || week.isEmpty()) {
            if (dateStr == null) {
                timeText = "";
            } else {
                timeText = dateStr;
            }

        } else {

            if (time == null) {
                time = "";
            }

            timeText = String.format("%s (%s) %s", dateStr, week, time);

        }

        return timeText;
    }

}
