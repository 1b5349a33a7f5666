/*
 * Provides static helpers that save and shrink bitmaps under the app's external files directory
 * and download files through a shared Volley request queue. init must be called first. It stores
 * the application context and builds the queue, passing 50 MB to the factory, and saveBitmap and
 * both download methods rely on it.
 */
package sgt.o8app.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.android.volley.RequestQueue;
import com.android.volley.Response;

import netimage.RequestQueueFactory;

import app.request.AudioFileRequest;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class ImageUtils {

    private static Context appContext;
    private static RequestQueue requestQueue;

    public static void init(Context _appContext) {
        appContext = _appContext;
        requestQueue = RequestQueueFactory.create(_appContext, 50 * 1024 * 1024);
    }

    public static String saveBitmap(Bitmap _image, String _path, String _fileName) {
        try {
            // The file sits in the external files subdirectory named by _path; the method returns
            // its absolute path, or null on IOException.
            File imageFile = new File(appContext.getExternalFilesDir(_path), _fileName);
            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            _image.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            return imageFile.getAbsolutePath();
        } catch (IOException ex) {
            return null;
        }
    }

    public static Bitmap compressIfLarge(Context context, Bitmap bmp) {
        // Counts units of 4 MiB, which is about 2^20 pixels for a 4-byte-per-pixel bitmap. For
        // example, 4000×3000×4 = 48,000,000 bytes gives 11, above 7, so the JPEG quality is 700/11
        // = 63 and the sample size is computeSampleSize(1, 2) = 2.
        int mb = bmp.getByteCount() / (1024 * 1024 * 4);
        if (mb > 7) {
            try {
                File imageFile = new File(context.getExternalFilesDir(""), ModelHelper.
                        getInt(GlobalModel.ProfileKeys.memberId) + "_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                // Quality drops as size grows; mb is at least 8 here, so the result stays below
                // 100.
                int compressedSize = 700 / mb;
                bmp.compress(Bitmap.CompressFormat.JPEG, compressedSize, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = computeSampleSize(mb / 7, 2);
                // The bitmap is re-decoded from the JPEG just written, downsampled, and replaces
                // the original in the return value.
                bmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            } catch (Exception e) {

            }
        }
        return bmp;
    }

    /**
     * Returns the smallest size from the starting value whose square is at least counter; for
     * counter 10 from 2: 10 > 4, 10 > 9, 10 ≤ 16, so the result is 4.
     */
    private static int computeSampleSize(int counter, int sampleSize) {
        if (counter > sampleSize * sampleSize) {
            return computeSampleSize(counter, sampleSize + 1);
        } else {
            return sampleSize;
        }
    }

    public static void downloadFile(String _urlString, final Response.Listener<File> _listener,
                                    final Response.ErrorListener _errListener) {
        requestQueue.add(new AudioFileRequest(appContext, _urlString, _listener, _errListener));
    }

    public static void downloadFileSilently(String _urlString) {
        // No listeners are passed, so the caller receives neither the file nor an error.
        requestQueue.add(new AudioFileRequest(appContext, _urlString, null, null));
    }
}
