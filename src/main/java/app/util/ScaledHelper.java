/*
 * Computes display scale factors relative to a 720x1280 reference screen at 320 dpi and keeps them
 * in static fields for app-wide reads. init must run with a Context before the getters return
 * device values. Until then every scale reads 1 and the offset reads 0. Calling init again
 * overwrites all values.
 */
package app.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScaledHelper {
    private static double minScale = 1;
    private static double maxScale = 1;
    private static double dpScale = 1;
    private static int densityDpi = 1;
    private static int offsetY = 0;
    public static double ratio = 1.2380000352859497;

    // Half of the height left over once a 720:1280 area is fitted to the given width.
    private static int computeOffsetY(int bitmapWidth, int bitmapHeight) {
        // For a 1080x2400 screen, 1080 / 720 * 1280 = 1920, and (2400 - 1920) / 2 gives 240. A
        // shorter screen would go negative, so the result is clamped to 0.
        return Math.max((int) ((bitmapHeight - bitmapWidth / 720.0 * 1280.0) / 2.0), 0);
    }

    // Scale factors are relative to a 720x1280 reference screen at 320 dpi.
    public static void init(Context ctx) {
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        double shortSideScale;
        double longSideDp;
        double density;
        // The shorter side is always compared with 720 and the longer with 1280, so portrait and
        // landscape give the same scales.
        if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
            shortSideScale = (((double) displayMetrics.widthPixels) / 720.0d) * 320.0d / ((double) displayMetrics.densityDpi);
            longSideDp = (((double) displayMetrics.heightPixels) / 1280.0d) * 320.0d;
            density = (double) displayMetrics.densityDpi;
        } else {
            shortSideScale = (((double) displayMetrics.heightPixels) / 720.0d) * 320.0d / ((double) displayMetrics.densityDpi);
            longSideDp = (((double) displayMetrics.widthPixels) / 1280.0d) * 320.0d;
            density = (double) displayMetrics.densityDpi;
        }
        // For 1080x2400 at 480 dpi, shortSideScale = 1080 / 720 * 320 / 480 = 1.0 and
        // longSideScale = 2400 / 1280 * 320 / 480 = 1.25. That gives minScale 1.0, maxScale 1.0
        // and dpScale about 0.667.
        double longSideScale = longSideDp / density;
        minScale = longSideScale > shortSideScale ? shortSideScale : longSideScale;
        maxScale = shortSideScale;
        dpScale = 320.0 / displayMetrics.densityDpi;
        densityDpi = displayMetrics.densityDpi;
        // An offset is applied only when the long side scales at least as much as the short side,
        // as on screens taller than 16:9. The 1080x2400 example gets offsetY 240.
        offsetY = shortSideScale > longSideScale ? 0 : computeOffsetY(displayMetrics.widthPixels, displayMetrics.heightPixels);
        AppLogger.info("ScaledHelper", "device display parameters (" + displayMetrics.widthPixels + ", " + displayMetrics.densityDpi + ")");
    }

    public static int getDensityDpi() {
        return densityDpi;
    }

    public static double getDpScale() {
        return dpScale;
    }

    public static double getMinScale() {
        return minScale;
    }

    public static double getMaxScale() {
        return maxScale;
    }

    public static int getOffsetY() {
        return offsetY;
    }
}
