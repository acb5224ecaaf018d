package app.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import welnenix.com.tw.golfacestore.Screens;
import welnenix.com.tw.golfacestore.custom_view.CountryCodeSpinner;
import welnenix.com.tw.golfacestore.ui.member_center.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** What the account tests do on the screens: open them as the member center does, type, tap, read. */
final class AccountUi {
    private AccountUi() {
    }

    /** SettingsActivity with the extras the member center passes for that first screen. */
    static Activity openSettings(String fragmentName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(SettingsActivity.ARG_FRAGMENT_NAME, fragmentName);
        // Only the log-in screen gets ARG_ACTION_FROM, with 0.
        if (fragmentName.equals(LoginFragment.class.getName())) {
            intent.putExtra(SettingsActivity.ARG_ACTION_FROM, 0);
        }
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A Taiwanese number: the country picked in the spinner, the digits typed. */
    static void typePhone(Activity activity, int spinnerId, int inputId, String phone) {
        ((CountryCodeSpinner) activity.findViewById(spinnerId)).setCountryForNameCode("TW");
        type(activity, inputId, phone);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps and lets the screen the tap brings (the one holding viewId) arrive. */
    static boolean tapUntil(Activity activity, int id, int viewId) {
        tap(activity, id);
        return Screens.waitFor(() -> activity.findViewById(viewId) != null, 5000);
    }

    static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // Null when the field shows no error.
        return error == null ? null : error.toString();
    }

    /** The alert dialog that comes up, once it shows. */
    static AlertDialog awaitAlert() {
        // On a timeout the cast below fails if the latest dialog is not an AlertDialog; null
        // passes through.
        Screens.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && dialog.isShowing();
        }, 5000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String texts(Dialog dialog) {
        return Screens.visibleTexts(dialog.getWindow().getDecorView()).toString();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Gives the click's work 100 ms to land.
        Screens.waitFor(() -> false, 100);
    }

    static void pressOk(AlertDialog dialog) {
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks a row of the list dialog that shows. */
    static void pickItem(int which) {
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(which);
        Screens.waitFor(() -> false, 100);
    }

    /**
     * Taps the photo view, picks "from the gallery" and answers the picker with a picture; the
     * crop screen (the stand-in cropper) answers the screen in turn.
     */
    static void pickPhoto(Activity screen, int photoViewId) throws IOException {
        // Registers an app for ACTION_PICK_IMAGES so the intent the screen sends can resolve.
        Intent gallery = new Intent(MediaStore.ACTION_PICK_IMAGES).setType("image/*");
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.photos";
        picker.activityInfo.name = "Picker";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(gallery, picker);
        tap(screen, photoViewId);
        // Row 1 of the photo options is the gallery.
        pickItem(1);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        File picture = new File(screen.getCacheDir(), "picked.jpg");
        // The picture is 80 wide; the wait below ends only on a bitmap 60 wide, so the uncropped
        // picture never ends it.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        // The crop screen is built from its intent and its result handed back to the screen.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ImageView photo = screen.findViewById(photoViewId);
        Screens.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 60, 3000);
    }

    /** The next toast's text (toasts shown before are forgotten). */
    static String awaitToast(Runnable action) {
        // Cleared first, so a toast from an earlier step is never mistaken for this one.
        ShadowToast.reset();
        action.run();
        Screens.waitFor(() -> ShadowToast.getLatestToast() != null, 5000);
        return ShadowToast.getTextOfLatestToast();
    }
}
