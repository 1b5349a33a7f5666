/*
 * No-op logging hooks: every void method has an empty body and both int getters return 0, so calls
 * such as AppLogger.debugAndSend's logPair have no effect.
 */
package app.util;

import android.content.Context;

public class LogStubs {
    public static void initContext(Context context) {
    }

    public static int getZero() {
        return 0;
    }

    public static void logEvent(int someInt, String string1, String string2) {
    }

    public static void logMessage(String message) {
    }

    public static void clearSession() {
    }

    public static void flush() {
    }

    public static void logCode(int code, String msg) {
    }

    public static void logPair(String key, String msg) {
    }

    public static int getZeroCode() {
        return 0;
    }
}
