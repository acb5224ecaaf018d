/*
 * Collects a new user's personal details, uploads them and shows which sign-up coupons were
 * granted before finishing the activity. A photo goes from a source dialog to the camera (after a
 * permission check) or the gallery, then to the crop activity, and the cropped image ends up drawn
 * in photoView. Submitting runs a chain of Retrofit calls, each started from the previous success
 * callback: log in with the stored credentials, upload the profile with the returned session, fire
 * the first_login event, then fire the refer event. Only the end of that chain shows the coupon
 * dialog, whose button closes the activity. The chain shares session, firstLoginCouponGot and the
 * two discount fields, and a loading dialog stays up until it fails or ends.
 */
package app.login;

import welnenix.com.tw.golfacestore.R;

import api.callback.ApiCallback;
import app.booking.LoadingDialog;
import com.bumptech.glide.request.RequestOptions;
import api.request.EventRequests;
import api.request.LoginRequests;
import api.request.UserInfoRequests;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.Coupon;
import welnenix.com.tw.golfacestore.api.data_class.CouponEventInfo;
import welnenix.com.tw.golfacestore.api.data_class.UserInfo;
import welnenix.com.tw.golfacestore.api.data_class.UserSession;
import welnenix.com.tw.golfacestore.api.response.SetUserInfoResponse;
import welnenix.com.tw.golfacestore.api.response.TriggerSPEventResponse;
import welnenix.com.tw.golfacestore.api.response.UserSessionResponse;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.MixpanelUtility;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterPersonalInfoFragment extends Fragment {

    /**
     * Tag for the verbose and error log lines written throughout this class.
     */
    private static final String TAG = "RegisterPersonalInfoFragment";
    /**
     * These four keys are used both for the newInstance argument bundle and for the saved instance
     * state.
     */
    private static final String ARG_USERNAME = "ARG_USERNAME";
    private static final String ARG_PASSWORD = "ARG_PASSWORD";
    private static final String ARG_REGISTER_FROM = "ARG_REGISTER_FROM";
    /**
     * Passed to requestPermissions; onRequestPermissionsResult does not compare it, and the camera
     * request is the only permission request made here.
     */
    private static final int PERMISSION_REQUEST_CODE = 9984;
    /**
     * These request codes must differ from each other and from the crop library's code, because onActivityResult
     * tells results apart only by code.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 680;
    private static final int PICK_PHOTO_REQUEST_CODE = 681;
    private static final String ARG_COURSE_NAME = "ARG_COURSE_NAME";

    /**
     * Login credentials from the arguments; submitRegistration sends them again to obtain a
     * session token.
     */
    private String username;
    private String password;
    /**
     * Session token from the login reply, set only when it is longer than five characters; every
     * later API call in the chain is created with it.
     */
    private String session;
    /**
     * Taken from the first coupon of a granted first_login reply and shown in the coupon dialog.
     */
    private int firstLoginDiscount;    // amount
    /**
     * Sum of the discounts of all coupons in an error-free refer reply; shown as the voucher
     * amount.
     */
    private int couponDiscountTotal;
    /**
     * registerFrom and courseName are only passed through to the Mixpanel registration tracking
     * call.
     */
    private int registerFrom;
    private String courseName;
    /**
     * This is a Boolean rather than a boolean so that null can mean "first_login not handled yet".
     * It is reset to null before each event chain and set once the first_login reply arrives.
     */
    private Boolean firstLoginCouponGot;

    // all the views
    private ImageView photoView;
    private TextInputEditText nameInput;
    private TextInputEditText genderInput;
    private TextInputEditText birthdayInput;
    private TextInputEditText playYearsInput;
    private TextInputEditText referrerInput;

    /**
     * A single listener instance is shared by the photo, submit, gender, birthday and play-years
     * views; onClick tells them apart by view id.
     */
    private final View.OnClickListener clickListener = this::onClick;

    /**
     * The camera writes its picture to this file-provider Uri, and the result intent does not
     * carry it back, so onActivityResult reads it from this field to start cropping.
     */
    private Uri photoUri;  // output of the camera
    /**
     * Set only after a successful crop; while false, updateUserInfo sends no image, so the default
     * avatar is never uploaded.
     */
    private boolean hasNewPhoto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored state takes priority over the arguments from newInstance. Both use the same
        // four keys, which onSaveInstanceState writes back.
        if(savedInstanceState == null) {
            // getArguments is read without a null check, so the fragment must be built through
            // newInstance.
            username = getArguments().getString(ARG_USERNAME);
            password = getArguments().getString(ARG_PASSWORD);
            registerFrom = getArguments().getInt(ARG_REGISTER_FROM);
            courseName = getArguments().getString(ARG_COURSE_NAME);
        } else {
            username = savedInstanceState.getString(ARG_USERNAME);
            password = savedInstanceState.getString(ARG_PASSWORD);
            registerFrom = savedInstanceState.getInt(ARG_REGISTER_FROM);
            courseName = savedInstanceState.getString(ARG_COURSE_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_personal_info,
            container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Logs the request and its result, then treats the request as granted only when no entry
        // differs from PERMISSION_GRANTED.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.v(TAG, "onRequestPermissionsResult: requestCode = " + requestCode + " , permissions = " +
            Arrays.toString(permissions) + " , grantResults = " + Arrays.toString(grantResults));

        boolean permissionGranted = true;
        for(int grantResult : grantResults) {
            if(grantResult != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false;
                break;
            }
        }
        // On a grant, onPhotoClicked checks the permission again, now sees it, and launches the
        // camera.
        if(permissionGranted) {
            onPhotoClicked();
        } else {
            Toast.makeText(getActivity(), R.string.toast_permission_denied, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Zeroes both amounts each time the fragment resumes, including on return from the camera,
        // gallery or crop screens, so amounts never carry over from an earlier submission.
        firstLoginDiscount = 0;
        couponDiscountTotal = 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_USERNAME, username);
        outState.putString(ARG_PASSWORD, password);
        outState.putInt(ARG_REGISTER_FROM, registerFrom);
        outState.putString(ARG_COURSE_NAME, courseName);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and listeners are bound only once the view hierarchy exists.
        initViews(view);
    }

    @Override  // handles the camera, gallery and crop results
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult resultCode: " + requestCode + " resultCode " + resultCode + " data " + data);
        switch(requestCode) {
            // Crop result: the cropped file path is loaded with a circle crop into photoView, and
            // that displayed bitmap is what updateUserInfo later encodes and uploads.
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = result.getUri();
                    String path = resultUri.getPath();
                    Glide.with(getActivity()).load(path).apply(new RequestOptions().circleCrop()).into(photoView);
                    Log.v(TAG, "resultUri = " + resultUri);
                    hasNewPhoto = true;
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    result.getError().printStackTrace();
                }
                break;
            case TAKE_PHOTO_REQUEST_CODE:
                // The camera's data intent is ignored because the image went to photoUri. The crop
                // screen is opened with an oval shape and a 1:1 ratio, and passing this fragment
                // routes its result back here under the crop library's request code.
                if (photoUri != null && resultCode == Activity.RESULT_OK) {
                    CropImage.activity(photoUri).setCropShape(CropImageView.CropShape.OVAL).setAspectRatio(1,1).start(getContext(), this);
                }
                break;
            case PICK_PHOTO_REQUEST_CODE:
                // The picked image's Uri arrives in data.getData() and goes to the same oval 1:1
                // crop as a camera photo.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    Uri selectedImageUri = data.getData();
                    CropImage.activity(selectedImageUri).setCropShape(CropImageView.CropShape.OVAL).setAspectRatio(1,1).
                        start(getContext(), this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * DatePicker months are zero-based, so one is added. For example year 1990, month 4, day 7
     * gives "1990-05-07", the same dash-separated form that showDatePicker splits apart again.
     */
    private void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Log.v(TAG, "year = " + year + " , month = " + month + " , dayOfMonth = " + dayOfMonth);
        String birthDate = year + "-" +
            String.format(Locale.getDefault(), "%02d", month + 1) + "-" +
            String.format(Locale.getDefault(), "%02d", dayOfMonth);
        birthdayInput.setText(birthDate);
    }

    /**
     * Display labels in a fixed order: male, female, other. updateUserInfo maps a label to the
     * value at the same index of the register_personal_gender resource array, so both orders must
     * match.
     */
    private String[] getGenderOptions() {
        return new String[] {getString(R.string.register_personal_male),
            getString(R.string.register_personal_female), getString(R.string.register_personal_other)};
    }

    /**
     * which is the index of the tapped entry in the same options array the dialog was built from.
     */
    private void onGenderPicked(String[] genderOptions,
            DialogInterface dialog, int which) {
        genderInput.setText(genderOptions[which]);
    }

    /**
     * Writes the tapped label, such as "2.5y", into the field; computeStartPlayingDate later
     * parses that text.
     */
    private void onPlayYearsPicked(String[] yearsOptions,
            DialogInterface dialog, int which) {
        playYearsInput.setText(yearsOptions[which]);
    }

    /**
     * Index 0 is the camera path and 1 the gallery, in the order showPhotoSourceDialog lists the
     * choices.
     */
    private void onPhotoSourcePicked(DialogInterface dialog, int which) {
        switch(which) {
            case 0:
                onPhotoClicked();
                break;
            case 1:
                pickImageFromGallery();
                break;
        }
    }

    /**
     * The dialog arguments are unused. Setting RESULT_OK before finish tells the calling activity
     * that registration completed, and the transition override after finish sets the exit
     * animation.
     */
    private void finishWithResult(DialogInterface dialog, int which) {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.scale_in, R.anim.slide_right_out);
    }

    /**
     * The values are stored as fragment arguments so they are available again when the system
     * re-creates the fragment; the account is stored under the username key.
     */
    public static RegisterPersonalInfoFragment newInstance(String account, String password, int registerFrom, String courseName) {
        RegisterPersonalInfoFragment fragment = new RegisterPersonalInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USERNAME, account);
        args.putString(ARG_PASSWORD, password);
        args.putInt(ARG_REGISTER_FROM, registerFrom);
        args.putString(ARG_COURSE_NAME, courseName);
        fragment.setArguments(args);
        return fragment;
    }

    // check to see if we have the camera permission
    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts only when some app can handle image capture and a target file could be created;
     * otherwise nothing happens and no result arrives.
     */
    private void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = createImageFile();
            if (photoFile != null) {
                // The authority string must match the file provider declared for the app, or
                // getUriForFile throws; the read grant lets the camera app access the Uri.
                photoUri = FileProvider.getUriForFile(getActivity(), "welnenix.com.tw.golfacestore.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(takePictureIntent, TAKE_PHOTO_REQUEST_CODE);
            }
        }
    }

    private void requestCameraPermission() {
        // When the system reports that a rationale is due, a toast is shown first, and the
        // permission is requested in either case.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            // Show the rationale.
            Toast.makeText(getActivity(), R.string.toast_permission_denied, Toast.LENGTH_SHORT).show();
        }
        requestPermissions(new String[]{Manifest.permission.CAMERA},
            PERMISSION_REQUEST_CODE);
    }

    /**
     * Opens the date picker at the date already in the field, or at 1 January 1980 when the field
     * is empty; months are shifted to zero-based for Calendar.
     */
    private void showDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        String datetime = birthdayInput.getText().toString();
        if(datetime.isEmpty()) {
            calendar.set(1980, 0, 1);
        } else {
            final String[] yearMonthDate = datetime.split("-");
            Log.v(TAG, "yearMonthDate = " + yearMonthDate[0] + " , " + yearMonthDate[1] + " , " +
                yearMonthDate[2]);

            // Text that splits into fewer than three parts falls back to the same 1980 default.
            if (yearMonthDate.length >= 3) {
                calendar.set(Integer.parseInt(yearMonthDate[0]),
                    Integer.parseInt(yearMonthDate[1]) - 1,
                    Integer.parseInt(yearMonthDate[2]));
            } else {
                calendar.set(1980, 0, 1);
            }
        }

        DatePickerDialog dlg = new DatePickerDialog(getActivity(),
            (datePicker, year, month, dayOfMonth) ->
                onDateSet(datePicker, year, month, dayOfMonth),
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH));
        dlg.show();
    }

    // show the gender selection dialog
    private void showGenderDialog() {

        // Builds the labels and the pick handler from the same array, so the tapped index always
        // refers to the label shown.
        final String[] choices = getGenderOptions();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_gender);
        builder.setItems(choices, (dialog, which) -> onGenderPicked(choices, dialog, which));
        builder.show();
    }

    // show adding photo source
    private void showPhotoSourceDialog() {
        // The order of these two choices is the index order onPhotoSourcePicked expects.
        final String[] choices = {getString(R.string.takephoto),
            getString(R.string.pickImage)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_photo_source);
        builder.setItems(choices, (dialog, which) -> onPhotoSourcePicked(dialog, which));
        builder.show();
    }

    // play years dialog
    private void showPlayYearsDialog() {
        // Builds 200 entries in half-year steps: i = 0 gives "0.5y", i = 1 gives "1.0y", and the
        // last is "100.0y". The float is formatted through %s, so whole numbers keep their ".0".
        final String[] choices = new String[200];
        float year = 0;
        for(int i = 0; i < 200; i++) {
            year += 0.5f;
            choices[i] = String.format("%sy", year);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_play_years);
        builder.setItems(choices, (dialog, which) -> onPlayYearsPicked(choices, dialog, which));
        builder.show();
    }

    /**
     * Shown only when the event chain ends. It cannot be cancelled, so leaving is only possible
     * through the button that finishes the activity. The text views are filled after show through
     * the same inflated layout, which the dialog displays.
     */
    private void showPriceDialog(boolean freeCoupon) {
        // alert view to show how many discount we got
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_coupon, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.congratulation);
        builder.setView(layout);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.start_using_welnenix,
            (dialogInterface, i) -> finishWithResult(dialogInterface, i));
        builder.show();

        TextView firstLoginTv = layout.findViewById(R.id.first_login_coupon_tv);
        TextView firstLoginDesTv = layout.findViewById(R.id.first_login_coupon_des_tv);
        // By the time this runs the first_login reply has set the flag. When it is true, a check
        // icon is shown with the first-login discount formatted as local currency; otherwise a
        // cross and fixed texts.
        if(firstLoginCouponGot) {
            firstLoginTv.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(getActivity(), R.drawable.ic_check), null, null, null);
            firstLoginDesTv.setText(String.format(getString(R.string.first_login_des),
                WelnenixUtility.getLocaleCurrencyFormat(firstLoginDiscount)));
        } else {
            firstLoginTv.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(getActivity(), R.drawable.ic_x), null, null, null);
            firstLoginTv.setText(R.string.register_personal_not_get);
            firstLoginDesTv.setText(R.string.already_got_coupon);
        }

        TextView voucherTv = layout.findViewById(R.id.voucher_coupon_tv);
        TextView voucherDesTv = layout.findViewById(R.id.voucher_coupon_des_tv);
        // freeCoupon is true when the refer reply carried no error message; then the summed
        // couponDiscountTotal is shown.
        if(freeCoupon) {
            voucherTv.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(getActivity(), R.drawable.ic_check), null, null, null);
            voucherDesTv.setText(String.format(getString(R.string.voucher_des),
                WelnenixUtility.getLocaleCurrencyFormat(couponDiscountTotal)));
        } else {
            voucherTv.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(getActivity(), R.drawable.ic_x), null, null, null);
            voucherTv.setText(R.string.voucher_not_get);
            voucherDesTv.setText(R.string.register_personal_no_coupon);
        }
    }

    /**
     * Checks in order name (trimmed), gender, birthday and play years, and stops at the first
     * empty one with an error on that field; only the name field also takes focus. Photo and
     * referrer are optional.
     */
    private boolean validateInputs() {
        String name = nameInput.getText().toString().trim();
        if(name.isEmpty()) {
            nameInput.setError(getString(R.string.error_name));
            nameInput.requestFocus();
            return false;
        }
        if(genderInput.getText().toString().isEmpty()) {
            genderInput.setError(getString(R.string.error_gender));
            return false;
        }
        if(birthdayInput.getText().toString().isEmpty()) {
            birthdayInput.setError(getString(R.string.error_birthday));
            return false;
        }
        if(playYearsInput.getText().toString().isEmpty()) {
            playYearsInput.setError(getString(R.string.error_play_years));
            return false;
        }
        return true;
    }

    /**
     * Names the file with the current timestamp in the app's own external pictures folder.
     * createTempFile adds a unique part to the name, so two photos in the same second do not
     * clash. Returns null when that folder is unavailable or creation fails.
     */
    private File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp;
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if(storageDir == null) {
            return null;
        }

        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch(IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    private void pickImageFromGallery() {
        Intent intent;
        // Android 13 and later use the system photo picker action; older versions use GET_CONTENT
        // limited to openable images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {   // for Android T
            intent = new Intent (MediaStore.ACTION_PICK_IMAGES);
            intent.setType("image/*");
        } else {
            intent = new Intent (Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser is started only when some app can handle the intent, so with no picker
        // available the tap does nothing.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(intent,
                    "Select Picture"), PICK_PHOTO_REQUEST_CODE);
        }
    }

    /**
     * Starts the chain. The loading dialog is shown only if it is not already up, and a login
     * reply with a token longer than five characters moves on to updateUserInfo.
     */
    private void submitRegistration() {
        if(!LoadingDialog.isShowing()) {
            LoadingDialog.showLoading(getActivity().getSupportFragmentManager());
        }
        ApiService.Companion.create(null).getUserSession(LoginRequests.FACTORY.build(username, password)).enqueue(
            new ApiCallback() {
                @Override
                public void onServerError() {
                    // Replies may arrive after the fragment has been detached; without this guard
                    // getActivity would return null below.
                    if(!isAdded()) {
                        return;
                    }
                    LoadingDialog.dismissLoading();
                    Toast.makeText(getActivity(), R.string.toast_networkError,
                        Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if(!isAdded()) {
                        return;
                    }
                    LoadingDialog.dismissLoading();
                    Toast.makeText(getActivity(), R.string.register_personal_fail,
                        Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponseSuccess(Call call, Response response) {
                    if(!isAdded()) {
                        return;
                    }
                    UserSessionResponse loginResponse = (UserSessionResponse) response.body();
                    if(loginResponse == null) {
                        return;
                    }
                    UserSession userSession = loginResponse.getResponse();
                    if(userSession == null) {
                        return;
                    }
                    String token = userSession.getSession();
                    if(token != null && token.length() > 5) {
                        session = token;
                        updateUserInfo();
                    } else {
                        // A missing or too short token ends the chain here with only the loading
                        // dialog dismissed.
                        LoadingDialog.dismissLoading();
                    }
                }
            });
    }

    /**
     * Turns the picked years into an approximate start date by counting 365 days per year back
     * from today. For example "2.5y" becomes "2.5", then 2.5 * 365 = 912.5, cast to 912 days back.
     * Returns null when the field is empty.
     */
    private String computeStartPlayingDate() {
        String playYears = playYearsInput.getText().toString();
        if(!playYears.trim().isEmpty()) {
            // drop the trailing "y"
            playYears = playYears.substring(0, playYears.length() - 1);
            Log.v(TAG, "play year = " + playYears);
            Calendar today = Calendar.getInstance();
            today.add(Calendar.DAY_OF_YEAR,
                -(int) (Float.valueOf(playYears) * 365));
            final int YEAR = today.get(Calendar.YEAR);
            final int MONTH = today.get(Calendar.MONTH);
            final int DAY = today.get(Calendar.DAY_OF_MONTH);

            String dateStartPlaying = YEAR + "-" +
                String.format(Locale.getDefault(), "%02d", (MONTH + 1)) + "-" +
                String.format(Locale.getDefault(), "%02d", DAY);
            Log.v(TAG, "dateStartPlaying = " + dateStartPlaying);

            return dateStartPlaying;
        } else {
            return null;
        }
    }

    /**
     * Builds the profile upload from the inputs, sends it with the session token and, on success,
     * saves the returned profile locally and starts the coupon events.
     */
    private void updateUserInfo() {
        // update user info to server
        final UserInfo userInfo = new UserInfo();

        // Encodes the bitmap that Glide drew into photoView after cropping; skipped when no new
        // photo was cropped.
        if(hasNewPhoto) {
            userInfo.setUserImage(WelnenixUtility.getBase64ImageString(
                ((BitmapDrawable) photoView.getDrawable()).getBitmap()));
        }

        // name
        userInfo.setRealName(nameInput.getText().toString());

        // gender
        String gender = genderInput.getText().toString();
        // Maps a display label to the stored value at the same index. For example, the female
        // label (index 1) sends dbGenderOptions[1].
        if(gender.length() > 0) {
            final String[] genderOptions = getGenderOptions();
            final String[] dbGenderOptions = getResources().getStringArray(R.array.register_personal_gender);
            if(gender.equals(genderOptions[0])) {
                userInfo.setSex(dbGenderOptions[0]);
            } else if(gender.equals(genderOptions[1])) {
                userInfo.setSex(dbGenderOptions[1]);
            } else if(gender.equals(genderOptions[2])) {
                userInfo.setSex(dbGenderOptions[2]);
            } else {
                Log.e(TAG, "should not be here!");
            }
        }
        // birthday
        if(birthdayInput.getText().toString().length() > 0) {
            userInfo.setBirthday(birthdayInput.getText().toString());
        }

        // start_play_date
        String dateStartPlaying = computeStartPlayingDate();
        // The start date is only set when the play-years field was filled.
        if(dateStartPlaying != null) {
            userInfo.setDateStartPlaying(dateStartPlaying);
        }

        ApiService.Companion.create(session).setUserInfo(
            UserInfoRequests.FACTORY.build(userInfo)).enqueue(
            new ApiCallback() {

                @Override
                public void onServerError() {
                    if(!isAdded()) {
                        return;
                    }
                    LoadingDialog.dismissLoading();
                    Toast.makeText(getActivity(), R.string.toast_networkError,
                        Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if(!isAdded()) {
                        return;
                    }
                    LoadingDialog.dismissLoading();
                    Toast.makeText(getActivity(), R.string.register_personal_fail,
                        Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponseSuccess(Call call, Response response) {
                    if(!isAdded()) {
                        return;
                    }
                    SetUserInfoResponse result = (SetUserInfoResponse) response.body();
                    if(result == null) {
                        return;
                    }
                    String errorMsg = result.getErrorMsg();
                    // A server error message ends the chain: the loading dialog is dismissed and
                    // the message is shown.
                    if(errorMsg != null) {
                        LoadingDialog.dismissLoading();
                        Toast.makeText(getActivity(), errorMsg,
                            Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final UserInfo newerUserInfo = result.getResponse();
                    // The profile returned by the server is preferred. Without one, the sent
                    // profile, completed with the username and session, is saved and tracked
                    // instead.
                    if(newerUserInfo != null) {
                        WelnenixUtility.setParseUserInfo(getActivity(), getSession(), newerUserInfo);
                        // mixpanel after response
                        MixpanelUtility.trackPeople(getActivity().getApplication(), newerUserInfo);
                    } else {
                        userInfo.setUsername(getUsername());
                        userInfo.setUserSession(getSession());
                        WelnenixUtility.setParseUserInfo(getActivity(), getSession(), userInfo);
                        // mixpanel after response
                        MixpanelUtility.trackPeople(getActivity().getApplication(), userInfo);
                    }

                    // Mixpanel people can be null, in which case no in-app notification is shown.
                    MixpanelAPI.People people = MixpanelUtility.getPeople(getActivity().getApplication());
                    if(people != null) {
                        people.showNotificationIfAvailable(getActivity());
                    }

                    // After clearing the flag, the event chain starts with the first_login event.
                    setFirstLoginCoupon(null);
                    triggerSpEvent(true);
                }
            });

    }

    /**
     * Launches the camera when the permission is held; otherwise requests it, and a granted result
     * calls this method again.
     */
    private void onPhotoClicked() {
        if(hasCameraPermission()) {
            launchCamera();
        } else {
            requestCameraPermission();
        }
    }

    /**
     * true sends the first_login event with no value; false sends the refer event with the
     * referrer text, which may be empty. Both replies come back to the same callback, which tells
     * them apart by firstLoginCouponGot.
     */
    private void triggerSpEvent(boolean firstLogin) {
        ApiService.Companion.create(session).triggerSPEvent(
            firstLogin ? EventRequests.FACTORY.build("first_login", null) :
                EventRequests.FACTORY.build("refer", referrerInput.getText().toString())).
            enqueue(new ApiCallback() {

                @Override
                public void onServerError() {
                    if(!isAdded()) {
                        return;
                    }
                    // A server or network failure at either event ends the chain without the
                    // coupon dialog.
                    LoadingDialog.dismissLoading();
                    Toast.makeText(getActivity(), R.string.toast_networkError,
                        Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if(!isAdded()) {
                        return;
                    }
                    LoadingDialog.dismissLoading();
                    Toast.makeText(getActivity(), R.string.register_personal_fail,
                        Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponseSuccess(Call call, Response response) {
                    if(!isAdded()) {
                        return;
                    }
                    TriggerSPEventResponse result = (TriggerSPEventResponse) response.body();
                    if(result == null) {
                        return;
                    }
                    String errorMsg = result.getErrorMsg();
                    // An error message is shown but does not stop the handling below; it only
                    // decides whether a coupon counts as granted.
                    if(errorMsg != null) {
                        Toast.makeText(getActivity(), errorMsg,
                            Toast.LENGTH_SHORT).show();
                    }
                    CouponEventInfo couponEventInfo = result.getResponse();

                    // Null means no event response has been handled yet, so this is the
                    // first_login reply. The flag is set before the refer event is sent,
                    // so the refer reply falls into the else branch and ends the chain.
                    if(getFirstLoginCoupon() == null) {   // the first_login event has not been handled yet
                        // The first-login coupon counts as granted only when there is no error and
                        // the coupon list is non-empty, and only the first coupon's discount is
                        // kept. The preference flag is written whether or not a coupon was
                        // granted.
                        List<Coupon> firstLoginCoupons = couponEventInfo == null ? null : couponEventInfo.getCouponList();
                        boolean firstLoginGranted = errorMsg == null && firstLoginCoupons != null && !firstLoginCoupons.isEmpty();
                        setFirstLoginCoupon(firstLoginGranted);
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        prefs.edit().putBoolean("Get_First_Login_Coupon_Success", true).apply();
                        if(firstLoginGranted) {
                            setFirstLoginDiscount(firstLoginCoupons.get(0).getDiscount());
                        }
                        // The refer event is fired only after the flag was set, so its reply takes
                        // the other branch.
                        triggerSpEvent(false);
                    } else {   // all coupon event complete
                        // check if there are any available coupon
                        LoadingDialog.dismissLoading();

                        // mixpanel tracking
                        String result_info;
                        if(errorMsg == null) {
                            for(Coupon coupon : couponEventInfo.getCouponList()) {
                                int discount = coupon.getDiscount();
                                // Every coupon in the refer reply is added to the running total.
                                // For example, coupons of 100 and 200 give couponDiscountTotal
                                // 300. onResume resets the total to zero.
                                setCouponDiscountTotal(getCouponDiscountTotal() + discount);
                            }
                            // The tracked result is "true" when the refer reply had no error and
                            // "false" otherwise.
                            result_info = "true";
                        } else {  // no coupon
                            result_info = "false";
                        }

                        // Records the registration step in Mixpanel together with the origin and
                        // course name passed to newInstance.
                        MixpanelUtility.trackRegisterAction(getActivity().getApplication(),
                            "Register - Enter Personal Info", "true",
                            getRegisterFrom(), getCourseName(), result_info, "true");

                        showPriceDialog(errorMsg == null);
                    }
                }
            });
    }

    /**
     * Submit runs validation first and starts the network chain only when every required field is
     * filled; the other ids open their pickers.
     */
    private void onClick(View view) {
        switch(view.getId()) {
            case R.id.submit_btn:
                if(validateInputs()) {
                    submitRegistration();
                }
                break;
            case R.id.gender_input:
                showGenderDialog();
                break;
            case R.id.birthday_input:
                showDatePicker();
                break;
            case R.id.photo_iv:
                showPhotoSourceDialog();
                break;
            case R.id.play_years_input:
                showPlayYearsDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the login button, shows the circle-cropped default avatar until a photo is cropped,
     * focuses the name field with the keyboard open and attaches the shared listener. The referrer
     * field gets no listener, so it is typed into directly and read only when the refer event is
     * sent.
     */
    private void initViews(View view) {
        // hide the login button
        View loginBtn = view.findViewById(R.id.login_btn);
        loginBtn.setVisibility(View.GONE);

        photoView = view.findViewById(R.id.photo_iv);
        Glide.with(getActivity()).load(R.drawable.default_avatar).apply(new RequestOptions().circleCrop()). // default avatar
            into(photoView);
        photoView.setOnClickListener(clickListener);

        nameInput = view.findViewById(R.id.name_input);

        nameInput.requestFocus();
        WelnenixUtility.showSoftKeyboard(getActivity());

        genderInput = view.findViewById(R.id.gender_input);
        birthdayInput = view.findViewById(R.id.birthday_input);
        playYearsInput = view.findViewById(R.id.play_years_input);
        referrerInput = view.findViewById(R.id.sales_referral_input);

        View submitBtn = view.findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(clickListener);
        genderInput.setOnClickListener(clickListener);
        birthdayInput.setOnClickListener(clickListener);
        playYearsInput.setOnClickListener(clickListener);

        // title
        TextView titleTv = view.findViewById(R.id.title_tv);
        titleTv.setText(R.string.register_personal);
    }

    //Setter
    private void setFirstLoginCoupon(Boolean firstLoginCouponGot) {
        // Accessors used from the anonymous callbacks to read and update the state shared across
        // the request chain.
        this.firstLoginCouponGot = firstLoginCouponGot;
    }
    private void setFirstLoginDiscount(int firstLoginDiscount) {
        this.firstLoginDiscount = firstLoginDiscount;
    }
    private void setCouponDiscountTotal(int couponDiscountTotal) {
        this.couponDiscountTotal = couponDiscountTotal;
    }

    //Getter

    private Boolean getFirstLoginCoupon() {
        return firstLoginCouponGot;
    }
    private int getCouponDiscountTotal() {
        return couponDiscountTotal;
    }
    private String getUsername() {
        return username;
    }
    private int getRegisterFrom() {
        return registerFrom;
    }
    private String getCourseName() {
        return courseName;
    }
    private String getSession() {
        return session;
    }
}
