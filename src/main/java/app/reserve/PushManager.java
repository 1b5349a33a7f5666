/*
 * Stores the signed-in member id under the profile memberId key of the default shared preferences,
 * where the push service reads it. One eagerly created instance is shared by the whole app.
 */
package app.reserve;

import android.preference.PreferenceManager;

import com.pelvitix.laozi.MyApp;

import sgt.utils.website.model.GlobalModel;

/**
 * Tells the push service whose device this is: FCMService reads the member id from the default
 * preferences to apply that member's mute, blacklist, ring and vibrate settings to each push.
 */
public class PushManager {

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void setMemberId(int memberId) {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        PreferenceManager.getDefaultSharedPreferences(MyApp.getAppContext()).edit()
                .putInt(GlobalModel.ProfileKeys.memberId.text, memberId).apply();
    }
}
