/*
 * Stores the application context, not the context passed in, in a static field so that it outlives
 * any activity. A later initialize replaces it.
 */
package profile;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own. getInstance returns
 * null until initialize has run.
 */
public class App
{
    private static Context instance;

    public static void initialize(Context context)
    {
        instance = context.getApplicationContext();
    }

    public static Context getInstance()
    {
        return instance;
    }
}
