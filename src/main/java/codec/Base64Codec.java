/*
 * Wraps Android's Base64 for the app's text and byte conversions. Encoding never adds line breaks.
 */
package codec;

import android.util.Base64;

/**
 * Standard Base64 (RFC 4648, with padding, no line breaks) between text and bytes. decode
 * returns null for text that is not Base64.
 */
public class Base64Codec {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is caught and turned into null, so callers must check
            // for null before using the bytes.
            return null;
        }
    }
}
