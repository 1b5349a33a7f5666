/*
 * Fills a new DisplayMetrics from the window manager's default display and returns its pixel
 * width.
 */
package overlay;

import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes as the window manager reports them.
 */
public class ScreenUtils {

    /**
     * Width of the default display in pixels.
     */
    public static int getScreenWidth(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
