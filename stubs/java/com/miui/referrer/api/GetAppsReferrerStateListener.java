package com.miui.referrer.api;

/**
 * Stand-in for the listener of Xiaomi's install-referrer service, which no registry serves. The
 * served AppsFlyer SDK implements it; without the client class (absent here) AppsFlyer skips that
 * service, as it does on a phone without it.
 */
public interface GetAppsReferrerStateListener
{
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
