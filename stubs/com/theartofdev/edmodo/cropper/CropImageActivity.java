// Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity of the Android Image Cropper
// library (no registry serves it).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the picture at once, without a crop screen: the largest centred part of the requested
 * aspect ratio (the whole picture when none is set), cut to an oval for the OVAL shape, saved as a
 * PNG in the cache folder.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent answer = new Intent();
        try {
            Uri source = request.getParcelableExtra(CropImage.EXTRA_SOURCE);
            Bitmap picked;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                picked = BitmapFactory.decodeStream(in);
            }
            if (picked == null) {
                throw new IOException("Not a picture: " + source);
            }
            boolean oval = CropImageView.CropShape.OVAL.name().equals(request.getStringExtra(CropImage.EXTRA_SHAPE));
            Bitmap cropped = crop(picked, oval, request.getIntExtra(CropImage.EXTRA_ASPECT_X, 0),
                    request.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0));
            File file = File.createTempFile("cropped", ".png", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                // Always PNG at full quality, whatever output the request asks for; the library's
                // default output is JPEG at quality 90.
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            answer.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file));
            setResult(RESULT_OK, answer);
        } catch (Exception e) {
            answer.putExtra(CropImage.EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, answer);
        }
        finish();
    }

    private static Bitmap crop(Bitmap picked, boolean oval, int aspectX, int aspectY) {
        int width = picked.getWidth();
        int height = picked.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                height = width * aspectY / aspectX;
            }
        }
        int left = (picked.getWidth() - width) / 2;
        int top = (picked.getHeight() - height) / 2;
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The oval is cut into the saved picture here, unlike the library, whose OVAL shape only
        // shapes the crop window and returns a rectangular picture that CropImage.toOvalBitmap
        // then makes oval.
        if (oval) {
            canvas.drawOval(new RectF(0, 0, width, height), paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(picked, new Rect(left, top, left + width, top + height),
                new Rect(0, 0, width, height), paint);
        return cropped;
    }
}
