package base;

import android.app.Application;

/**
 * Base of the app's Application class. MyApp does all of the start-up work itself, so this adds
 * nothing to android.app.Application.
 */
public class BaseApplication extends Application
{
}
