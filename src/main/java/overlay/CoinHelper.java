/*
 * Reads the display metrics of the given context. getSelectedCurrency takes the width as the
 * screen is turned now. The other two ignore the current rotation and rebuild width or height from
 * the shorter and longer sides, so they give the same answer in either rotation.
 */
package overlay;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes for placing the in-game overlay buttons (PriceCalculator reads them by these
 * names). An orientation argument is 1 for portrait and 2 for landscape, the sort orders that
 * GameIconMapping gives the games; in portrait the shorter side is the width.
 */
public class CoinHelper {

    /**
     * Width of the screen as it is turned now, in pixels.
     */
    public static int getSelectedCurrency(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Width of the screen in the given orientation, in pixels.
     */
    public static int getInitialAmount(Context context, int orientation) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: metrics of 1080 by 2340, in either rotation, give width 1080 and height 2340
        // for orientation 1, and 2340 by 1080 for orientation 2. Any value other than 2 is treated
        // as portrait.
        int shorter = Math.min(metrics.widthPixels, metrics.heightPixels);
        int longer = Math.max(metrics.widthPixels, metrics.heightPixels);
        return orientation == 2 ? longer : shorter;
    }

    /**
     * Height of the screen in the given orientation, in pixels.
     */
    public static int getExchangeRate(Context context, int orientation) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int shorter = Math.min(metrics.widthPixels, metrics.heightPixels);
        int longer = Math.max(metrics.widthPixels, metrics.heightPixels);
        return orientation == 2 ? shorter : longer;
    }
}
