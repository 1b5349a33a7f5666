// Stand-in for com.yalantis.ucrop.UCropActivity: Maven Central serves uCrop only as 2.2.0, built on
// the pre-AndroidX support library (its UCropActivity does not load here). Called members only.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the input picture without a screen of its own: turned upright by its EXIF orientation, the
 * largest centred box of the aspect ratio is written to the output (a file URI, as uCrop takes it)
 * in the compression format, and the activity finishes with RESULT_OK and the output URI, or with
 * UCrop.RESULT_ERROR and the error.
 */
public class UCropActivity extends Activity {
    public static final int NONE = 0;
    public static final int SCALE = 1;
    public static final int ROTATE = 2;
    public static final int ALL = 3;

    /**
     * The free-style crop, allowed-gesture and bottom-control options are read nowhere here,
     * whereas uCrop's screen applies them to what the user may change.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap picture;
            try (InputStream in = getContentResolver().openInputStream(input)) {
                picture = BitmapFactory.decodeStream(in);
            }
            if (picture == null) {
                throw new IllegalArgumentException("not a picture: " + input);
            }
            int degrees;
            try (InputStream in = getContentResolver().openInputStream(input)) {
                degrees = new ExifInterface(in).getRotationDegrees();
            }
            int w = picture.getWidth();
            int h = picture.getHeight();
            if (degrees == 90 || degrees == 270) {
                w = picture.getHeight();
                h = picture.getWidth();
            }
            float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
            float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
            int cropW = w;
            int cropH = h;
            if (ratioX > 0 && ratioY > 0) {
                if (w * ratioY > h * ratioX) {
                    cropW = Math.max(1, Math.round(h * ratioX / ratioY));
                } else {
                    cropH = Math.max(1, Math.round(w * ratioY / ratioX));
                }
            }
            Matrix upright = new Matrix();
            upright.postRotate(degrees);
            Bitmap turned = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), upright, true);
            Bitmap cropped = Bitmap.createBitmap(turned, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
            String format = intent.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME);
            try (OutputStream out = new FileOutputStream(output.getPath())) {
                cropped.compress(format != null ? Bitmap.CompressFormat.valueOf(format) : Bitmap.CompressFormat.JPEG, 90, out);
            }
            // uCrop's result also carries the crop's aspect ratio, size and offsets; here
            // RESULT_OK brings only the output URI.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
