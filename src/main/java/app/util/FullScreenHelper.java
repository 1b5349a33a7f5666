/*
 * Finds activities whose theme would trip the Android 8.0 orientation check and clears their fixed
 * orientation through reflection. needsOrientationFix reads three boolean theme attributes through
 * readThemeFlag, and applyOrientationFix then rewrites the ActivityInfo the activity holds. The
 * four alias methods forward to these two; getScale and dpToPx convert dp to pixels with the
 * display density.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;

import java.lang.reflect.Field;

/**
 * Android 8.0 (API 26) throws "Only fullscreen opaque activities can request orientation" when an
 * activity whose theme is translucent or floating has a fixed orientation. Callers check
 * needsOrientationFix before super.onCreate and then release the orientation with
 * applyOrientationFix.
 */
public class FullScreenHelper
{
    /**
     * True when the activity's theme makes the window translucent, floating or swipe-to-dismiss.
     */
    public static boolean needsOrientationFix(Activity activity)
    {
        // Any one of the three flags is enough, and || stops at the first true one.
        return readThemeFlag(activity, android.R.attr.windowIsTranslucent)
                || readThemeFlag(activity, android.R.attr.windowIsFloating)
                || readThemeFlag(activity, android.R.attr.windowSwipeToDismiss);
    }

    /**
     * Sets the activity's requested orientation to unspecified in its ActivityInfo, so the
     * platform check in onCreate passes. Returns false when the field cannot be reached.
     */
    public static boolean applyOrientationFix(Activity activity)
    {
        try
        {
            // mActivityInfo is a private field of Activity, so it is reached by reflection, and
            // the object it holds is changed in place.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            return true;
        }
        catch (Exception e)
        {
            // Any failure, such as a missing field or blocked reflective access, is logged and
            // reported as false, and the orientation stays as declared.
            AppLogger.warn("FullScreenHelper", e);
            return false;
        }
    }

    // The same two steps under the names that other pages call them by.
    public static boolean isFullScreen(Activity activity)
    {
        return needsOrientationFix(activity);
    }

    public static boolean isTranslucentFullScreen(Activity activity)
    {
        return needsOrientationFix(activity);
    }

    public static boolean disableFullScreen(Activity activity)
    {
        return applyOrientationFix(activity);
    }

    public static boolean releaseOrientation(Activity activity)
    {
        return applyOrientationFix(activity);
    }

    /**
     * The display density, for example 3.0 on a 480 dpi screen.
     */
    public static float getScale(Context context)
    {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float dpToPx(float dp, Context context)
    {
        // For example, 16 dp at density 3.0 gives 48.0 px; the result is not rounded.
        return dp * getScale(context);
    }

    private static boolean readThemeFlag(Activity activity, int attr)
    {
        // The attribute is read from the activity's theme, and getBoolean falls back to false when
        // the theme does not set it.
        TypedArray typedArray = activity.obtainStyledAttributes(new int[]{attr});
        try
        {
            return typedArray.getBoolean(0, false);
        }
        finally
        {
            // Recycled in finally, so the TypedArray is given back even when reading throws.
            typedArray.recycle();
        }
    }
}
