/*
 * Loads images for views and listeners through two paths: Glide for direct ImageView requests, and
 * a Volley ImageLoader with an LRU bitmap cache for listener- and target-based requests. init must
 * run first, since it creates the Volley loader and decodes the fallback bitmap. It then decodes a
 * set of bundled drawables on a background task into a shared sparse array. On the Volley path,
 * URLs containing https are used unchanged and other http URLs are rewritten to https. Elsewhere,
 * a "System" string is served from the bundled bitmaps, and any other string gets the key 0
 * bitmap.
 */
package sgt.o8app.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.widget.ImageView;

import com.android.volley.VolleyError;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import netimage.RequestQueueFactory;
import app.request.BitmapLruCache;
import sgt.o8app.ui.common.ImageLoadTarget;
import app.util.AppLogger;

public class ImageLoader {
    /**
     * Key 0 holds the default picture decoded in init; keys 1 to 291 are filled by
     * SystemImageLoadTask.
     */
    private static SparseArray<Bitmap> systemBitmaps = new SparseArray<>();
    private static com.android.volley.RequestQueue volleyQueue = null;
    private static com.android.volley.toolbox.ImageLoader glideImageLoader = null;
    private static Context appContext = null;

    /**
     * Returns the smaller of the height ratio and the width ratio, so scaling by it fits the
     * source inside the destination. For example, 200x100 into 100x100 gives min(1.0, 0.5) = 0.5.
     */
    public static double computeScale(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        double scaleX = (double)dstHeight/(double)srcHeight;
        double scaleY = (double)dstWidth/(double)srcWidth;
        return scaleX < scaleY? scaleX : scaleY;
    }

    public static void init(Context context) {
        appContext = context;
        volleyQueue = RequestQueueFactory.create(context, 20 * 1024 * 1024);
        glideImageLoader = new com.android.volley.toolbox.ImageLoader(volleyQueue, new BitmapLruCache());

        // The default bitmap is decoded synchronously, so it exists as a fallback before the
        // background task adds the others.
        systemBitmaps.put(0, BitmapFactory.decodeResource(appContext.getResources(), R.drawable.pic_default2));
        new SystemImageLoadTask().execute();
    }

    /** Preloading only fills the cache: no view shows the image when it arrives. */
    private static final com.android.volley.toolbox.ImageLoader.ImageListener PRELOAD = new com.android.volley.toolbox.ImageLoader.ImageListener() {
        @Override
        public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
        }

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
        }
    };

    public static void preloadImage(String imageUrl) {
        if (imageUrl.contains("https")) {
            glideImageLoader.get(imageUrl, PRELOAD);
        } else if (imageUrl.contains("http")) {
            glideImageLoader.get("https" + imageUrl.substring(4), PRELOAD);
        }
    }

    /**
     * Builds a Glide request for the view. The size override is applied only when both sizes are
     * positive, and the placeholder or error drawable only when its id is non-zero.
     */
    @SuppressLint("CheckResult")
    public static void loadImage(String imageUrl, ImageView imageView, int imageWidth, int imageHeight, int cornerRadius, int scaleType, int placeHolder, int errorHolder) {
        // guard clause
        if (imageView == null || imageView.getContext() == null) {
            return;
        }

        com.bumptech.glide.RequestBuilder<Drawable> request = com.bumptech.glide.Glide.with(imageView)
                .load(imageUrl);
        if (imageWidth > 0 && imageHeight > 0) {
            request.override(imageWidth, imageHeight);
        }
        if (cornerRadius > 0) {
            request.apply(RequestOptions.bitmapTransform(new RoundedCorners(cornerRadius)));
        }
        if (placeHolder != 0) {
            request.placeholder(placeHolder);
        }
        if (errorHolder != 0) {
            request.error(errorHolder);
        }
        // scaleType 1, 0 and 2 select the scaling mode
        if (scaleType == 1) {
            request.centerCrop();
            if (cornerRadius > 0) {
                // With a radius, the scale step and the rounded corners are applied together as
                // one transform, so the corners are cut from the already scaled image.
                request.transform(new CenterCrop(), new RoundedCorners(cornerRadius));
            }
        } else if (scaleType == 0) {
            request.centerInside();
            if (cornerRadius > 0) {
                request.transform(new CenterInside(), new RoundedCorners(cornerRadius));
            }
        } else if (scaleType == 2) {
            request.fitCenter();
            if (cornerRadius > 0) {
                request.transform(new FitCenter(), new RoundedCorners(cornerRadius));
            }
        }
        // A scaleType other than 0, 1 or 2 adds no scale option, so only the rounded-corner
        // option, if any, applies.
        request.into(imageView);
    }

    public static void loadImageWithListener(String url,
                                             ImageView imageView,
                                             final com.android.volley.toolbox.ImageLoader.ImageListener listener) {
        // imageView is not used; only the listener receives the result. A URL with neither https
        // nor http is dropped without calling the listener.
        if (url.contains("https")) {
            glideImageLoader.get(url, listener);
        } else if (url.contains("http")) {
            glideImageLoader.get("https" + url.substring(4), listener);
        }
    }

    /**
     * Bitmaps for System strings and fallbacks are handed to the target directly, without going
     * through the Volley queue.
     */
    private static void loadImageInternal(String url, final ImageLoadTarget target) {
        AppLogger.trace("load image from: " + url);
        if (url.contains("https")) {
            glideImageLoader.get(url, target);
        } else if (url.contains("http")) {
            String newUrl = "https" + url.substring(4);
            AppLogger.trace("load image change: " + newUrl);
            glideImageLoader.get(newUrl, target);
        } else {
            int val = 0;
            Bitmap bitmap = null;
            if (url.contains("System")) {
                try {
                    // The number is read from the text after the first six characters; for
                    // example, "System12" reads key 12. A key that is not loaded yet, or a
                    // non-numeric suffix, falls back to key 0.
                    val = Integer.parseInt(url.substring(6));
                    bitmap = systemBitmaps.get(val);
                } catch (NumberFormatException e) {
                    bitmap = systemBitmaps.get(0);
                }
            }
            if (bitmap == null) {
                bitmap = systemBitmaps.get(0);
            }
            target.addBitmap(bitmap);
        }
    }

    public static void loadImages(String[] urls, ImageView imageVIew, int perWidth, int perHeight, int outWidth, int roundRadius, int scaleType, String tag) {
        int count = urls.length;
        // All images share one ImageLoadTarget created with the URL count, so that target receives
        // every bitmap, whether it was fetched or local. Each URL is routed the same way as in
        // loadImageInternal.
        ImageLoadTarget loadTarget = new ImageLoadTarget(imageVIew, perWidth, perHeight, outWidth, 1, roundRadius, scaleType, count, tag, false);
        for (int i=0; i<count; ++i) {
            AppLogger.trace("load image from: " + urls[i]);
            if (urls[i].contains("https")) {
                glideImageLoader.get(urls[i], loadTarget);
            } else if (urls[i].contains("http")) {
                String newUrl = "https" + urls[i].substring(4);
                glideImageLoader.get(newUrl, loadTarget);
            } else {
                int j = 0;
                Bitmap bitmap = null;
                if (urls[i].contains("System")) {
                    try {
                        j = Integer.parseInt(urls[i].substring(6));
                        bitmap = systemBitmaps.get(j);
                    } catch (NumberFormatException e) {
                        bitmap = systemBitmaps.get(0);
                    }
                }
                if (bitmap == null) {
                    bitmap = systemBitmaps.get(0);
                }
                loadTarget.addBitmap(bitmap);
            }
        }
    }

    public static void loadBitmap(
            String imageUrl,
            final com.android.volley.toolbox.ImageLoader.ImageListener listener) {
        // A null, empty or non-http URL calls the listener's onErrorResponse at once with an empty
        // VolleyError, so the caller hears back even though no request is made.
        if (imageUrl != null && imageUrl.length() > 0 && imageUrl.contains("https")) {
            glideImageLoader.get(imageUrl, listener);
        } else if (imageUrl != null && imageUrl.length() > 0 && imageUrl.contains("http")) {
            glideImageLoader.get("https" + imageUrl.substring(4), listener);
        } else {
            listener.onErrorResponse(new VolleyError());
        }
    }

    @SuppressLint("CheckResult")
    public static void loadImageWithScale(String url, ImageView imageView, int preferwidth, int preferHeight, int preferRadius, int scaleType) {
        loadImage(url, imageView, preferwidth, preferHeight, preferRadius, scaleType, 0, 0);
    }

    public static void loadImageWithPlaceholder(String imageUrl, ImageView imageView, int preferWidth, int preferHeight, int preferRadius, int scaleType, int placeHolder, int errorHolder, String tag) {
        // The target is created to expect exactly one image.
        ImageLoadTarget loadTarget = new ImageLoadTarget(imageView, preferWidth, preferHeight, preferRadius, scaleType, placeHolder, errorHolder, 1, tag, false);
        loadImageInternal(imageUrl, loadTarget);
    }

    public static void loadImageWithTag(String imageUrl, ImageView imageView, int preferwidth, int preferHeight, int minRefWidth, int preferRadius, String tag) {
        // Callers pass the corner radius in minRefWidth and the scale mode in preferRadius; one image
        // is expected.
        ImageLoadTarget loadTarget = new ImageLoadTarget(imageView, preferwidth, preferHeight, minRefWidth, preferRadius, 1, tag);
        loadImageInternal(imageUrl, loadTarget);
    }

    /**
     * Decodes 291 drawables, whose resource ids follow pic_lobbyadu_mobile_01 consecutively, into
     * keys 1 to 291. A failed decode is retried with another fixed drawable resource.
     */
    private static class SystemImageLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            for (int i=0; i<291; ++i) {
                int src = R.drawable.pic_lobbyadu_mobile_01 + i;
                Bitmap bmp = BitmapFactory.decodeResource(appContext.getResources(), src);
                if (bmp == null) {
                    bmp = BitmapFactory.decodeResource(appContext.getResources(), 2131231646);
                }
                systemBitmaps.put(i + 1, bmp);
            }
            return null;
        }
    }
}
