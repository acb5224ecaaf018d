/*
 * Lets the user edit a profile: it fills the avatar and input fields from values kept in the
 * default SharedPreferences and collects gender, birthday and years played through dialogs. A new
 * photo comes from the camera or the gallery and goes through an oval crop. When the done menu
 * item is tapped, validateForm gates saveUserInfo, which builds a UserInfo and sends it with
 * ApiService. uploadCallback then stores the result and pops the back stack. imageChanged and
 * cameraImageUri carry state between the picker launches and onActivityResult, and onViewCreated
 * must run setupToolbar and bindViews before any click handler can fire.
 */
package app.login;

import com.bumptech.glide.request.RequestOptions;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import api.callback.ApiCallback;
import app.booking.LoadingDialog;
import api.request.UserInfoRequests;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.UserInfo;
import welnenix.com.tw.golfacestore.api.response.SetUserInfoResponse;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;
import welnenix.com.tw.golfacestore.utility.UserExperience;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class ProfileEditFragment extends Fragment {

    private static final String TAG = "ProfileEditFragment";

    private ImageView imageView;
    private TextInputEditText nameInput;
    private TextInputEditText sexInput;
    private TextInputEditText birthdayInput;
    private TextInputEditText startPlayingInput;
    private TextInputEditText emailInput;

    /**
     * Set by launchCamera just before the camera starts; the camera writes the full image to this
     * URI through EXTRA_OUTPUT, and onActivityResult reads it for request 680 to start cropping.
     */
    private Uri cameraImageUri;
    /**
     * Reset to false in bindViews and set true only after a successful crop, so saveUserInfo
     * re-encodes and uploads the avatar only when the user actually picked a new one.
     */
    private boolean imageChanged;
    /**
     * Rebuilt on every saveUserInfo call; onResponseSuccess falls back to it when the server's
     * reply carries no UserInfo.
     */
    private UserInfo userInfo;
    private final View.OnClickListener clickListener = this::onFieldClick;
    /**
     * Every handler first checks isAdded, because the reply can arrive after the fragment has left
     * its activity, when getActivity would be null. Each then dismisses the loading dialog that
     * saveUserInfo showed.
     */
    private final ApiCallback uploadCallback = new ApiCallback() {
        @Override
        public void onServerError() {
            if (!isAdded())
                return;
            LoadingDialog.dismissLoading();
            Toast.makeText(getActivity(), R.string.toast_upload_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            if (!isAdded())
                return;
            LoadingDialog.dismissLoading();
            Toast.makeText(getActivity(), R.string.toast_networkError, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponseSuccess(Call call, Response response) {
            if (!isAdded())
                return;
            LoadingDialog.dismissLoading();

            SetUserInfoResponse ap = (SetUserInfoResponse) response.body();
            // An empty body returns with no toast, leaving the user on this screen with the dialog
            // already closed.
            if (ap == null)
                return;

            String errorMsg = ap.getErrorMsg();
            // A server-side error message is shown and the screen stays open, so the user can
            // correct the fields and tap done again.
            if (errorMsg != null) {
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                return;
            }

            UserInfo userInfo = ap.getResponse();
            // Prefers the server's copy of the profile; if there is none, the locally built
            // request object is stored instead.
            if (userInfo != null) {
                WelnenixUtility.setParseUserInfo(getActivity(), WelnenixUtility.getUserSession(getActivity()), userInfo);
            }
            else {
                WelnenixUtility.setParseUserInfo(getActivity(), WelnenixUtility.getUserSession(getActivity()), ProfileEditFragment.this.userInfo);
            }

            // return to the previous screen
            getActivity().getSupportFragmentManager().popBackStack();
        }
    };

    private boolean hasCameraPermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks the fields in order and stops at the first empty one, setting an error on that field
     * only. Only the name is trimmed, so a name made of spaces fails, and email is never checked.
     * Passing this check is what keeps computeDateStartPlaying from getting an empty string.
     */
    private boolean validateForm() {
        if (nameInput.getText().toString().trim().isEmpty()) {
            nameInput.setError(getString(R.string.error_name));
            return false;
        }
        if (sexInput.getText().toString().isEmpty()) {
            sexInput.setError(getString(R.string.error_gender));
            return false;
        }
        if (birthdayInput.getText().toString().isEmpty()) {
            birthdayInput.setError(getString(R.string.error_birthday));
            return false;
        }
        if (startPlayingInput.getText().toString().isEmpty()) {
            startPlayingInput.setError(getString(R.string.error_play_years));
            return false;
        }

        return true;
    }

    /**
     * The timestamp gives the file name a readable prefix, and createTempFile appends its own
     * digits so repeated shots do not collide. Returns null if the app's external pictures
     * directory is unavailable or the file cannot be created; launchCamera then does nothing.
     */
    private File createImageFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp;
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null)
            return null;

        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    private void launchGalleryPicker() {
        Intent picIntent;
        // Android 13 and later use the system photo picker; older versions use GET_CONTENT with
        // CATEGORY_OPENABLE so the returned URI can be opened as a stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            picIntent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            picIntent.setType("image/*");
        } else {
            picIntent = new Intent(Intent.ACTION_GET_CONTENT);
            picIntent.setType("image/*");
            picIntent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        picIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If no app can handle the intent, nothing happens and the user gets no feedback.
        if (picIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            Intent pickIntent = Intent.createChooser(picIntent, "Select Picture");
            // Request code 681 is matched in onActivityResult, which hands the picked URI to the
            // cropper.
            startActivityForResult(pickIntent, 681);
        }
    }

    private void saveUserInfo() {
        userInfo = new UserInfo();

        // The bitmap currently shown, which is the cropped image after a successful crop, is
        // Base64-encoded only when imageChanged is true; otherwise the request carries no image.
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        if (drawable != null) {
            if (imageChanged) {
                Bitmap bitmap = drawable.getBitmap();
                String imageStr = WelnenixUtility.getBase64ImageString(bitmap);
                userInfo.setUserImage(imageStr);
            }
        }

        userInfo.setRealName(nameInput.getText().toString());
        // Gender
        String sexStr = sexInput.getText().toString();
        // Display labels map to stored values by position. For example, if the field shows
        // getSexOptions()[1], sexValueList[1] is sent, so both arrays must keep the same order. If
        // nothing matches, the sex is left unset.
        String[] sexList = getSexOptions();
        String[] sexValueList = getResources().getStringArray(R.array.register_personal_gender);
        if (sexStr.equals(sexList[0])) {
            userInfo.setSex(sexValueList[0]);
        }
        else if (sexStr.equals(sexList[1])) {
            userInfo.setSex(sexValueList[1]);
        }
        else if (sexStr.equals(sexList[2])) {
            userInfo.setSex(sexValueList[2]);
        } else {
            Log.e(TAG, "should not be here!");
        }

        // birthday
        userInfo.setBirthday(birthdayInput.getText().toString());
        userInfo.setEmail(emailInput.getText().toString());
        // start play
        String dateStartPlaying = computeDateStartPlaying();
        if (dateStartPlaying != null) {
            userInfo.setDateStartPlaying(dateStartPlaying);
        }

        // The dialog is shown before the call is queued; while it is showing, onFieldClick and
        // onOptionsItemSelected ignore input, which prevents a second submit until uploadCallback
        // dismisses it.
        LoadingDialog.showLoading(getActivity().getSupportFragmentManager());
        String session = WelnenixUtility.getUserSession(getActivity());
        ApiService.Companion.create(session).setUserInfo(UserInfoRequests.FACTORY.build(userInfo)).enqueue(uploadCallback);
    }

    private void startCameraOrRequestPermission() {
        if (hasCameraPermission())
            launchCamera();
        else
            requestCameraPermission();
    }

    /**
     * Turns the picked "years played" text into a start date. For "2.5y", the last character is
     * dropped to leave "2.5", which gives 2.5 × 365 = 912.5 days, truncated to 912. That many days
     * are subtracted from today, and the result is formatted as yyyy-MM-dd with month + 1, because
     * Calendar months start at 0. A non-numeric value returns null.
     */
    private String computeDateStartPlaying() {
        // compute correct date start playing
        // get play years from input
        String playStr = startPlayingInput.getText().toString();
        String playYear = playStr.substring(0, playStr.length()-1);
        Log.v(TAG, "play year = " + playYear);
        // today
        Calendar cal = Calendar.getInstance();
        try {
            // minus playYear to get date
            float years = Float.valueOf(playYear) * 365.0f;
            cal.add(Calendar.DAY_OF_YEAR, -(int) years);

            int yearFinal = cal.get(Calendar.YEAR);
            int monthFinal = cal.get(Calendar.MONTH);
            int dayOfMonthFinal = cal.get(Calendar.DAY_OF_MONTH);
            String month = String.format(Locale.getDefault(), "%02d", monthFinal + 1);
            String date = String.format(Locale.getDefault(), "%02d", dayOfMonthFinal);
            String dateStartPlaying = yearFinal + "-" + month + "-" + date;
            Log.v(TAG, "dateStartPlaying = " + dateStartPlaying);
            return dateStartPlaying;
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Requires the host activity to be an AppCompatActivity. The toolbar's own title is cleared
     * and the action bar title is set from resources; the up arrow it enables is handled as
     * android.R.id.home in onOptionsItemSelected.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.profile_edit_toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            toolbar.setTitle("");
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(R.string.title_edit_profile);
            }
        }
    }

    /**
     * Fills the views from default SharedPreferences; any missing key leaves its field empty. The
     * avatar falls back to a bundled default image, and both paths are circle-cropped by Glide.
     */
    private void bindViews(View view) {
        imageChanged = false;

        imageView = view.findViewById(R.id.user_img);
        imageView.setOnClickListener(clickListener);
        // Get user image url
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String urlStr = preferences.getString("Parse_User_Image", null);
        Log.v(TAG, "imageUrl = " + urlStr);
        if (urlStr != null) {
            // load image and set to imageView
            Glide
                .with(getActivity())
                .load(urlStr)
                .apply(new RequestOptions().circleCrop())
                .into(imageView);
        } else {
            Glide
                .with(getActivity())
                .load(R.drawable.default_avatar)
                .apply(new RequestOptions().circleCrop())
                .into(imageView);
        }

        nameInput = view.findViewById(R.id.name_input);
        sexInput = view.findViewById(R.id.sex_input);
        birthdayInput = view.findViewById(R.id.birthday_input);
        startPlayingInput = view.findViewById(R.id.start_play_input);
        emailInput = view.findViewById(R.id.email_input);

        // Gender, birthday and years fields are picked through dialogs rather than typed, so their
        // text always comes from the dialog lists or the date formatter.
        sexInput.setOnClickListener(clickListener);
        birthdayInput.setOnClickListener(clickListener);
        startPlayingInput.setOnClickListener(clickListener);

        // Name =========================================================
        String realNameStr = preferences.getString("Parse_Real_Name", null);
        if (realNameStr != null) {
            // set views according to user information
            nameInput.setText(realNameStr);
        }
        // Sex ==========================================================
        String sexStr = preferences.getString("Parse_Sex", null);
        // Reverse of the mapping in saveUserInfo: a stored value becomes its display label at the
        // same index. An unknown value leaves the field empty, which validateForm will then flag.
        if (sexStr != null) {
            String[] sexList = getSexOptions();
            String[] sexValueList = getResources().getStringArray(R.array.register_personal_gender);
            if (sexStr.equals(sexValueList[0]))
                sexInput.setText(sexList[0]);
            else if (sexStr.equals(sexValueList[1]))
                sexInput.setText(sexList[1]);
            else if (sexStr.equals(sexValueList[2]))
                sexInput.setText(sexList[2]);
        }

        // Birthday =====================================================
        String birthdayStr = preferences.getString("Parse_Birthday", null);
        if (birthdayStr != null) {
            birthdayInput.setText(birthdayStr);
        }

        // Date Start Playing ===========================================
        String dateStartPlayingStr = preferences.getString("Parse_Date_Start_Playing", null);
        if (dateStartPlayingStr != null) {
            // The stored start date is parsed and shown as UserExperience renders it, replacing
            // the "Ny" text the years dialog would produce.
            UserExperience userExperience = new UserExperience(WelnenixUtility.getDateByString(dateStartPlayingStr));
            startPlayingInput.setText(userExperience.toString());
        }

        // Email=========================================================
        String emailStr = preferences.getString("Parse_Email", null);
        if (emailStr != null) {
            emailInput.setText(emailStr);
        }
    }

    /**
     * All clicks are ignored while the upload dialog is showing. The view id selects which picker
     * to open.
     */
    private void onFieldClick(View v) {
        if (LoadingDialog.isShowing())
            return;

        switch (v.getId()) {
            case R.id.user_img:
                showPhotoSourceDialog();
                break;
            case R.id.sex_input:
                showSexDialog();
                break;
            case R.id.birthday_input:
                showBirthdayPicker();
                break;
            case R.id.start_play_input:
                showStartPlayingDialog();
                break;
        }
    }

    /**
     * DatePicker months start at 0, so year 1980, month 0 and day 5 become "1980-01-05".
     * showBirthdayPicker parses this same format back.
     */
    private void onBirthdayPicked(DatePicker view, int year, int month, int dayOfMonth) {
        Log.v(TAG, "year = " + year + " , month = " + month + " , dayOfMonth = " + dayOfMonth);

        String monthFinal = String.format(Locale.getDefault(), "%02d", month + 1);
        String dayOfMonthFinal = String.format(Locale.getDefault(), "%02d", dayOfMonth);

        String dateFinal = year + "-" + monthFinal + "-" + dayOfMonthFinal;
        birthdayInput.setText(dateFinal);
    }

    private void onSexPicked(String[] list, DialogInterface dialog, int which) {
        sexInput.setText(list[which]);
    }

    /**
     * The index follows the item order in showPhotoSourceDialog: 0 is the camera and 1 is the
     * gallery.
     */
    private void onPhotoSourcePicked(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                startCameraOrRequestPermission();
                break;
            case 1:
                launchGalleryPicker();
                break;
        }
    }

    private void onYearsPicked(String[] list, DialogInterface dialog, int which) {
        startPlayingInput.setText(list[which]);
    }

    private String[] getSexOptions() {
        return new String[] {
                getString(R.string.register_personal_male),
                getString(R.string.register_personal_female),
                getString(R.string.register_personal_other)
        };
    }

    /**
     * The argument is stored in the fragment's arguments under the key "ARG".
     */
    public static ProfileEditFragment newInstance(String arg) {
        ProfileEditFragment fragment = new ProfileEditFragment();
        Bundle args = new Bundle();
        args.putString("ARG", arg);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The photo file lives in the app's external pictures directory and is exposed to the camera
     * app through the FileProvider authority; the read-grant flag lets the receiving app open that
     * URI.
     */
    private void launchCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = createImageFile();
            if (photoFile == null)
                return;

            cameraImageUri = FileProvider.getUriForFile(getActivity(), "welnenix.com.tw.golfacestore.provider", photoFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(cameraIntent, 680);
        }
    }

    /**
     * When the user has denied the permission before, a toast is shown, but the request is still
     * made. The result arrives in onRequestPermissionsResult with code 9984.
     */
    private void requestCameraPermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
            Toast.makeText(getActivity(), R.string.toast_permission_denied, Toast.LENGTH_SHORT).show();
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 9984);
    }

    /**
     * Opens the picker on the date already entered, parsed from yyyy-MM-dd with the month shifted
     * back to 0-based. An empty field, or text without three dash-separated parts, starts at 1
     * January 1980.
     */
    private void showBirthdayPicker() {
        Calendar c = Calendar.getInstance();
        String birthdayStr = birthdayInput.getText().toString();
        if (birthdayStr.isEmpty()) {
            c.set(1980, 0, 1);
        }
        else {
            String[] yearMonthDate = birthdayStr.split("-");
            Log.v(TAG, "yearMonthDate = " + Arrays.toString(yearMonthDate));
            if (yearMonthDate.length >= 3)
                c.set(Integer.parseInt(yearMonthDate[0]),
                        Integer.parseInt(yearMonthDate[1]) - 1,
                        Integer.parseInt(yearMonthDate[2]));
            else
                c.set(1980, 0, 1);
        }

        new DatePickerDialog(
                getActivity(),
                this::onBirthdayPicked,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showSexDialog() {
        final String[] list = getSexOptions();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_gender);
        builder.setItems(list, (dialog, which) -> onSexPicked(list, dialog, which));
        builder.show();
    }

    private void showPhotoSourceDialog() {
        String[] list = new String[] {
                getString(R.string.takephoto),
                getString(R.string.pickImage)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_photo_source);
        builder.setItems(list, this::onPhotoSourcePicked);
        builder.show();
    }

    /**
     * Builds 200 choices from "0.5y" to "100.0y" in steps of 0.5; for example, entry 0 is 0.5f
     * formatted as "0.5y" and entry 3 is "2.0y". Halves are exact in float, so the sum does not
     * drift. computeDateStartPlaying later strips the trailing "y".
     */
    private void showStartPlayingDialog() {
        final String[] list = new String[200];
        float years = 0.0f;
        for (int i = 0; i < 200; i++) {
            years += 0.5f;
            list[i] = String.format("%sy", years);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_play_years);
        builder.setItems(list, (dialog, which) -> onYearsPicked(list, dialog, which));
        builder.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_profile_edit, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_edit, container, false);
    }

    /**
     * Ignores taps while uploading. Home behaves like back, and done runs validation before
     * saving. Every path returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (LoadingDialog.isShowing())
            return super.onOptionsItemSelected(item);

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            getActivity().onBackPressed();
        }
        else if (itemId == R.id.profile_edit_done) {
            if (!validateForm())
                return super.onOptionsItemSelected(item);

            saveUserInfo();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.v(TAG, "onRequestPermissionsResult: requestCode = " + requestCode + " , permissions = " + Arrays.toString(permissions) + " , grantResults = " + Arrays.toString(grantResults));
        // A grant calls startCameraOrRequestPermission, which checks again and then launches the
        // camera. An empty result array, as when the request is interrupted, does nothing.
        if (requestCode == 9984) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startCameraOrRequestPermission();
                else
                    Toast.makeText(getActivity(), R.string.toast_permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);
        bindViews(view);
        // Needed for onCreateOptionsMenu to be called, which adds the done item that triggers
        // saving.
        setHasOptionsMenu(true);
    }

    /**
     * Camera (680) and gallery (681) results both start the cropper with an oval 1:1 shape.
     * Passing this fragment to start() makes the crop result come back here under code 203.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult resultCode: " + requestCode + " resultCode " + resultCode + " data " + data);
        switch (requestCode) {
            case 203:
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                // show the cropped user image
                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = result.getUri();
                    // The cropped file's path is loaded into the avatar view, and imageChanged is
                    // set so that the next save uploads this bitmap.
                    String resultUriStr = resultUri.getPath();

                    Glide
                        .with(getActivity())
                        .load(resultUriStr)
                        .apply(new RequestOptions().circleCrop())
                        .into(imageView);

                    imageChanged = true;
                    Log.v(TAG, "resultUri = " + resultUri);
                } else if (resultCode == 204) {
                    Exception error = result.getError();
                    error.printStackTrace();
                }
                break;
            case 680:
                // Cropping starts only when the camera reported success and a target URI was set
                // by launchCamera.
                if (cameraImageUri != null && resultCode == Activity.RESULT_OK) {
                    CropImage.activity(cameraImageUri)
                            .setCropShape(CropImageView.CropShape.OVAL)
                            .setAspectRatio(1, 1)
                            .start(getContext(), this);
                }
                break;
            case 681:
                // The gallery returns the picked image's URI in data, which is passed straight to
                // the cropper.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    CropImage.activity(data.getData())
                            .setCropShape(CropImageView.CropShape.OVAL)
                            .setAspectRatio(1, 1)
                            .start(getContext(), this);
                }
                break;
        }
    }
}
