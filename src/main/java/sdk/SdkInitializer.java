/*
 * Passes the application context to the Facebook SDK's deprecated initializer, which is why the
 * deprecation warning is suppressed.
 */
package sdk;

import android.content.Context;

import com.facebook.FacebookSdk;

/**
 * Starts the Facebook SDK. It must run before AppEventsLogger or the login manager is used.
 */
public class SdkInitializer
{
    @SuppressWarnings("deprecation")
    public static void init(Context context)
    {
        FacebookSdk.sdkInitialize(context.getApplicationContext());
    }
}
