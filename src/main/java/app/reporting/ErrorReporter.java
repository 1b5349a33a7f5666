/*
 * Sends diagnostics to Firebase Crashlytics: device settings and the WebView version as custom
 * keys, and exceptions with optional key-value context and recent screen history. reportCrash can
 * be called directly or through the shared ErrorCallback that getCrashListener hands out.
 */
package app.reporting;

import android.content.Context;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

import sgt.o8app.main.AnalyticsHelper;
import sgt.utils.website.model.ErrorCallback;

/**
 * 錯誤回報處理
 */
public class ErrorReporter {

    /**
     * Builds a WebView to read its default user agent and returns the text after the slash in the
     * first Chrome/ token. If no token is found, or an exception is thrown before one is, it
     * returns N/A; a token that does not split into exactly two parts is returned whole.
     */
    private static String getChromeVersion(Context context) {
        String chromeVersion;
        String chrome = "N/A";
        chromeVersion = chrome;
        try {
            String defaultUA = new WebView(context).getSettings().getUserAgentString();
            String[] data = defaultUA.split(" ");
            for (String item : data) {
                if (item.startsWith("Chrome/")) {
                    chromeVersion = item;
                    break;
                }
            }
            if (!chromeVersion.equals(chrome)) {
                String[] tmp = chromeVersion.split("/");
                if (tmp.length == 2) {
                    chromeVersion = tmp[1];
                }
            }
        } catch (Exception e) {
        }
        return chromeVersion;
    }

    /**
     * 紀錄設備的資訊
     */
    public static void logDeviceInfo(Context context) {
        // Settings.Global.getInt returns the -1 default when the setting is absent, matching the
        // unknown value in the key labels.
        int developer = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, -1);
        int finishActivities = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, -1);
        ErrorReporter.setDebugValue("開發者模式(-1:無法確認  0:關閉  1:開啟)", developer);
        ErrorReporter.setDebugValue("不要保留活動(-1:無法確認  0:關閉  1:開啟)", finishActivities);
        ErrorReporter.setDebugValue("WebView 版本", getChromeVersion(context));
    }

    /**
     * One shared callback; each onError is passed unchanged to reportCrash.
     */
    private static final ErrorCallback crashListener = new ErrorCallback() {
        @Override
        public void onError(Exception e, Map<String, String> map) {
            reportCrash(e, map);
        }
    };

    /**
     * Records nothing unless checkForUnsentReports() has completed. The custom keys go in
     * before recordException so the report carries them.
     */
    public synchronized static void reportCrash(Exception e, Map<String, String> map) {
        // Synchronized on the class, so concurrent reportCrash calls do not interleave one call's
        // keys with another's exception.
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        if (firebaseCrashlytics.checkForUnsentReports().isComplete()) {
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    firebaseCrashlytics.setCustomKey(entry.getKey(), entry.getValue());
                }
            }

            //錯誤紀錄上傳紀錄前綁定瀏覽紀錄內容
            String note = AnalyticsHelper.getScreenHistory(30);
            // An empty history string adds no key.
            if (!note.isEmpty()) {
                firebaseCrashlytics.setCustomKey("userHistory", note);
            }

            firebaseCrashlytics.recordException(e);
        }
    }

    public static ErrorCallback getCrashListener() {
        return crashListener;
    }

    /**
     * Stores the string as given, unlike setDebugValue, which converts any value with
     * String.valueOf.
     */
    public static void setCustomKey2(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    /**
     * Records the throwable without the custom keys or screen history that reportCrash adds, and
     * without checking checkForUnsentReports.
     */
    public static void recordError(Throwable ex) {
        FirebaseCrashlytics.getInstance().recordException(ex);
    }

    /**
     * String.valueOf turns an int into decimal text, so -1 is stored as -1.
     */
    public static void setDebugValue(@NonNull String key, @NonNull Object value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, String.valueOf(value));
    }

}
