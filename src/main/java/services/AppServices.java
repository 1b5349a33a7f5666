/*
 * Calls FirebaseApp.initializeApp with the given context and drops the returned app, which
 * Firebase keeps as its default app.
 */
package services;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Starts the Firebase app that analytics, Crashlytics and messaging share. It must run before
 * any of them is used.
 */
public class AppServices
{
    public static void init(Context context)
    {
        FirebaseApp.initializeApp(context);
    }
}
