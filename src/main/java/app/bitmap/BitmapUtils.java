/*
 * Static helpers that each return a new Bitmap built from their inputs: a gray copy, a collage of
 * up to four images laid out in a grid, and a copy cut to rounded corners. The methods share no
 * state, so they can be called in any order, and none of them writes to the bitmaps passed in.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

public class BitmapUtils {

    /**
     * Reads every pixel as a packed ARGB int, replaces its colour with a single brightness value,
     * and writes the result into a new bitmap of the same size.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        // RGB_565 has no alpha channel and keeps 5, 6 and 5 bits per channel, so source
        // transparency and some tonal precision are lost.
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        int[] pixels = new int[width*height];
        // The stride equals the width, so row y starts at index y * width in the flat array.
        bmpOriginal.getPixels(pixels, 0, width, 0, 0, width, height);

        for(int y = 0; y < height; ++y) {
            for(int x = 0; x < width;  ++x) {
                int index = y * width + x;

                int pix = pixels[index];
                // The alpha byte (bits 24-31) is never read.
                int R = (pix >> 16 ) & 0xFF;
                int G = (pix >> 8  ) & 0xFF;
                int B = (pix) & 0xFF;

                // взвешенная яркость по каналам
                double L = 0.3*R + 0.59*G + 0.11*B;

                // The weights sum to 1.0, so L stays within 0..255; for example R=200, G=100, B=50
                // gives 60 + 59 + 5.5 = 124.5, which the cast truncates to 124 and writes to all
                // three channels with full alpha.
                pixels[index] = 255 << 24 | ((int)L) << 16 | ((int)L) << 8 | ((int)L);
            }
        }

        bmpGrayscale.setPixels(pixels, 0, width, 0, 0, width, height);

        return bmpGrayscale;
    }


    /**
     * Scales the first one to four bitmaps into fixed cells of a width x height ARGB canvas,
     * separated by border pixels; gaps and unused areas stay transparent.
     */
    public static Bitmap makeCollage(List<Bitmap> combined, int width, int height, int border) {
        Bitmap collage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(collage);
        Paint paint = new Paint();

        // Bitmaps after the fourth are ignored. An empty list gives c = 0, which matches no case,
        // so a fully transparent canvas is returned.
        int c = combined.size() > 4 ? 4 : combined.size();

        switch (c) {
            case 1: {
                Bitmap b1 = combined.get(0);

                // Passing false to createScaledBitmap turns filtering off. Each image is stretched
                // to the cell size without keeping its aspect ratio.
                canvas.drawBitmap(
                        Bitmap.createScaledBitmap(
                                b1,
                                width,
                                height,
                                false
                        ),
                        0,
                        0,
                        paint);
                break;
            }
            case 2: {
                Bitmap b1 = combined.get(0);
                Bitmap b2 = combined.get(1);

                // With width 500 and border 10, pw = 245, so the second cell spans x 255..499. An
                // odd remainder, for example width 501, leaves the last column unpainted.
                int pw = (width - border) / 2;
                canvas.drawBitmap(
                        Bitmap.createScaledBitmap(
                                b1,
                                pw,
                                height,
                                false
                        ),
                        0,
                        0,
                        paint);

                canvas.drawBitmap(
                        Bitmap.createScaledBitmap(
                                b2,
                                pw,
                                height,
                                false
                        ),
                        pw+border,
                        0,
                        paint);

                break;
            }
            case 3: {
                Bitmap b1 = combined.get(0);
                Bitmap b2 = combined.get(1);
                Bitmap b3 = combined.get(2);
                int pw = (width - border) / 2;
                // Three images use two rows: the first spans the full width on top, and the other
                // two share the bottom row, split by the border.
                int ph = (height - border) / 2;

                canvas.drawBitmap(
                        Bitmap.createScaledBitmap(
                                b1,
                                width,
                                ph,
                                false
                        ),
                        0,
                        0,
                        paint);


                canvas.drawBitmap(
                        Bitmap.createScaledBitmap(
                                b2,
                                pw,
                                ph,
                                false
                        ),
                        0,
                        ph+border,
                        paint);

                canvas.drawBitmap(
                        Bitmap.createScaledBitmap(
                                b3,
                                pw,
                                ph,
                                false
                        ),
                        pw+border,
                        ph+border,
                        paint);

                break;
            }

            case 4: {
                Bitmap b1 = combined.get(0);
                Bitmap b2 = combined.get(1);
                Bitmap b3 = combined.get(2);
                Bitmap b4 = combined.get(3);

                // Four images fill a 2x2 grid. The same integer halving applies on both axes, so a
                // leftover pixel row or column stays transparent.
                int pw = (width - border) / 2;
                int ph = (height - border) / 2;

                canvas.drawBitmap(
                        Bitmap.createScaledBitmap(
                                b1,
                                pw,
                                ph,
                                false
                        ),
                        0,
                        0,
                        paint);

                canvas.drawBitmap(
                        Bitmap.createScaledBitmap(
                                b2,
                                pw,
                                ph,
                                false
                        ),
                        pw+border,
                        0,
                        paint);

                canvas.drawBitmap(
                        Bitmap.createScaledBitmap(
                                b3,
                                pw,
                                ph,
                                false
                        ),
                        0,
                        ph+border,
                        paint);

                canvas.drawBitmap(
                        Bitmap.createScaledBitmap(
                                b4,
                                pw,
                                ph,
                                false
                        ),
                        pw+border,
                        ph+border,
                        paint);
                break;
            }
        }



        return collage;
    }


    /**
     * Draws an opaque rounded rectangle with corner radius pixels, then composites bm onto it, so
     * only the part inside the rectangle keeps bm's colours.
     */
    public static Bitmap toRoundedCorners(Bitmap bm, float pixels) {
        final int color = 0xff424242;
        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        final RectF rectF = new RectF(rect);

        Bitmap output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        paint.setAntiAlias(true);
        // Starts from full transparency so the area outside the rounded rectangle ends up with
        // alpha 0.
        canvas.drawARGB(0, 0, 0, 0);
        // Under SRC_IN only this paint's alpha (0xff) matters. Its RGB is replaced by the bitmap
        // drawn next.
        paint.setColor(color);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        // SRC_IN keeps source pixels scaled by the destination alpha, so the bitmap shows only
        // where the rounded rectangle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, rect, rect, paint);

        return output;
    }

}
