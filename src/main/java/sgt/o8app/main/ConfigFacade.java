/*
 * Routes typed configuration reads to one of two backing stores, remote config or a local settings
 * cache, according to a static flag that updateSource recomputes. The getters are static and
 * consult only that flag, so they work without init. init just keeps a single instance holding a
 * Context.
 */
package sgt.o8app.main;

import android.content.Context;

public class ConfigFacade {
    
    /**
     * If true, values are read from RemoteConfigHelper, otherwise from SettingsCache.
     * Set in updateSource() by comparing the "dateCode" values and checking the skip flag.
     */
    private static boolean useRemote = true;

    private static ConfigFacade instance;
    
    private Context context;
    
    private ConfigFacade(Context context) {
        this.context = context;
    }
    
    /**
     * Picks the remote store when its dateCode is at least the local one. A missing key reads as
     * -1 on either side, so with both absent, -1 >= -1 keeps the remote store; remote 20 against
     * local 25 switches to the cache. The skip flag is checked only after remote has won, and it
     * then forces the cache.
     */
    public static void updateSource() {
        int remote = RemoteConfigHelper.getInt2("dateCode", -1);
        int versionCode = SettingsCache.getInt("dateCode", -1);
        useRemote = (remote >= versionCode);
        
        if (useRemote && SettingsCache.getBoolean("is_skip_remote_config", false)) {
            useRemote = false;
        }
    }
    
    /**
     * Only the first call creates the instance; later calls keep the first Context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new ConfigFacade(context);
        }
    }
    
    public static boolean getBoolean(String key, boolean defaultValue) {
        if (useRemote) {
            return RemoteConfigHelper.getBoolean2(key, defaultValue);
        } else {
            return SettingsCache.getBoolean(key, defaultValue);
        }
    }
    
    public static int getInt(String key, int defaultValue) {
        if (useRemote) {
            return RemoteConfigHelper.getInt2(key, defaultValue);
        } else {
            return SettingsCache.getInt(key, defaultValue);
        }
    }
    
    public static String getString(String key, String defaultValue) {
        if (useRemote) {
            return RemoteConfigHelper.getString2(key, defaultValue);
        } else {
            return SettingsCache.getString(key, defaultValue);
        }
    }
}
