/*
 * Caches one Profile as JSON in a private SharedPreferences file taken from the SDK's application
 * context. saveProfile writes the profile's JSON under a fixed key, loadProfile parses it back
 * into a Profile, and clearProfile removes it. Both writes use apply(), so the disk commit happens
 * asynchronously.
 */
package profile

import android.content.Context
import android.content.SharedPreferences
import com.facebook.FacebookSdk
import com.facebook.Profile
import org.json.JSONException
import org.json.JSONObject

class ProfileCache {
    private val sharedPreferences: SharedPreferences =
        FacebookSdk.getApplicationContext().getSharedPreferences("com.facebook.AccessTokenManager.SharedPreferences", Context.MODE_PRIVATE)

    fun loadProfile(): Profile? {
        val jsonString = sharedPreferences.getString(CACHED_PROFILE_KEY, null)

        // A missing entry and unparseable JSON both end in null, so callers cannot tell them
        // apart.
        try {
            if (jsonString != null) {
                val jsonObject = JSONObject(jsonString)
                return Profile(jsonObject)
            }
        } catch (e: JSONException) {
            return null
        }

        return null
    }

    fun saveProfile(profile: Profile) {
        val jsonObject = profile.toJSONObject()
        // When the profile yields no JSON, nothing is written and any earlier cached profile
        // stays.
        if (jsonObject != null) {
            sharedPreferences.edit().putString(CACHED_PROFILE_KEY, jsonObject.toString()).apply()
        }
    }

    fun clearProfile() {
        sharedPreferences.edit().remove(CACHED_PROFILE_KEY).apply()
    }

    companion object {
        private const val CACHED_PROFILE_KEY = "com.facebook.ProfileManager.CachedProfile"
    }
}
