/*
 * Collects bitmaps from Volley image responses and from addBitmap, and draws them into an
 * ImageView once the expected number has arrived. renderBitmaps waits until loaded plus pending
 * counts equal expectedCount and checks that the view's tag still matches. It then builds a
 * collage, rounds its corners and, if asked, turns it gray. With one image the output size depends
 * on that image's size and the scale mode; with several, the requested size is used. An error sets
 * expectedCount to -1, so no later render can match the count.
 */
package sgt.o8app.ui.common;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import app.bitmap.BitmapUtils;
import sgt.o8app.main.ImageLoader;

public class ImageLoadTarget implements com.android.volley.toolbox.ImageLoader.ImageListener {
    private final ImageView imageView;
    private final int loadingRes;
    private final int errorRes;
    private int scaleMode;
    private int reqWidth;
    private int reqHeight;
    private int cornerRadius;
    private int expectedCount;
    /**
     * Holds bitmaps delivered by Volley; pendingBitmaps holds those passed to addBitmap and is
     * merged in just before drawing.
     */
    private List<Bitmap> bitmaps = null;
    private List<Bitmap> pendingBitmaps = null;
    private String tag = null;
    private boolean grayscale = false;

    public ImageLoadTarget(ImageView imageView, int reqWidth, int reqHeight, int cornerRadius, int scaleMode, int loadingRes, int errorRes, int expectedCount, String tag, boolean grayscale) {
        this.imageView = imageView;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.cornerRadius = cornerRadius;
        this.scaleMode = scaleMode;
        this.loadingRes = loadingRes;
        this.errorRes = errorRes;
        this.expectedCount = expectedCount;
        this.bitmaps = new ArrayList<>();
        this.pendingBitmaps = new ArrayList<>();
        this.tag = tag;
        this.grayscale = grayscale;
    }

    public ImageLoadTarget(ImageView imageView, int reqWidth, int reqHeight, int cornerRadius, int scaleMode, int expectedCount, String tag) {
        this(imageView, reqWidth, reqHeight, cornerRadius, scaleMode, 0, 0, expectedCount, tag, false);
    }

    private void renderBitmaps() {

        // Example: with expectedCount 3, two Volley bitmaps and none pending, this returns; the
        // third arrival gets past it.
        if (bitmaps.size() + pendingBitmaps.size() != expectedCount)
            return;

        // A view reused for another item carries a different tag, so stale results are dropped.
        // When tag is set, the view's tag must not be null.
        if (tag != null && !imageView.getTag().toString().equals(tag)) return;

        int iconWidth = reqWidth;
        int iconHeight = reqHeight;
        // Merges pending bitmaps so the collage is built from the full set.
        bitmaps.addAll(pendingBitmaps);
        if (expectedCount == 1) {
            Bitmap bmp = bitmaps.get(0);
            iconWidth = bmp.getWidth();
            iconHeight = bmp.getHeight();

            // an oversized image with no scale mode is shrunk to fit
            if ((iconWidth > reqWidth || iconHeight > reqHeight) && scaleMode == 0) {
                // Example: a 400x300 bitmap with a 200x200 request and mode 0 switches to mode 2
                // and is resized by ImageLoader.computeScale.
                scaleMode = 2;
            }

            switch (scaleMode) {
                case 0:
                    break;
                // Both sides are multiplied by the same factor, which keeps the aspect ratio; int
                // *= double truncates the result.
                case 2: {
                    double scale = ImageLoader.computeScale(iconWidth, iconHeight, reqWidth, reqHeight);
                    iconWidth *= scale;
                    iconHeight *= scale;
                }
                break;
                // Mode 1 stretches the image to the requested size, while mode 0 keeps the
                // bitmap's own size.
                case 1: {
                    iconWidth = reqWidth;
                    iconHeight = reqHeight;
                }
                break;
            }
        }

        // With several bitmaps, iconWidth and iconHeight are still the requested size.
        Bitmap collage = BitmapUtils.makeCollage(bitmaps, iconWidth, iconHeight, 3);

        Bitmap icon = BitmapUtils.toRoundedCorners(collage, cornerRadius);

        if (grayscale) {
            icon = BitmapUtils.toGrayscale(icon);
        }

        imageView.setImageBitmap(icon);
    }

    @Override
    public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
        if (imageView != null) {
            // Volley may first call back with a null bitmap while loading; in that case loadingRes
            // is shown if one was given.
            if (response.getBitmap() != null) {
                bitmaps.add(response.getBitmap());
                renderBitmaps();
            } else {
                if (loadingRes != 0)
                    imageView.setImageResource(loadingRes);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only single-image targets check the tag before giving up; multi-image targets always
        // stop.
        if (expectedCount == 1 && tag != null && !imageView.getTag().toString().equals(tag)) return;

        // -1 never equals a list size, so every later renderBitmaps call returns early.
        expectedCount = -1;
        if (imageView != null) {
            if (errorRes != 0)
                imageView.setImageResource(errorRes);
        }
    }

    public void addBitmap(Bitmap bitmap) {
        pendingBitmaps.add(bitmap);
        renderBitmaps();
    }
}
