/*
 * Static helpers for Android UI and strings, plus one click timer shared by all callers. They
 * cover whitespace checks, clipboard copy with a toast, MD5 hex digests, rapid-click detection,
 * store query suffixes, same-origin URL checks and lenient integer parsing.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class CommonUtils {

    /** 最快的兩次點擊時間 */
    private static int clickIntervalMillis = 700;
    /**
     * Time of the last click not treated as rapid, shared by every caller of isRapidClick.
     */
    private static long lastClickTime = 0;

    /**
     *
     * @param content
     *            判斷字串是否為空
     * @return
     */
    public static boolean isBlank(String content) {
        // Null, and strings made only of whitespace such as " \n\t", count as blank.
        String temp = content == null ? "" : getTrimBlank(content);
        return temp.isEmpty();
    }

    /**
     * 複製訊息至剪貼簿
     *
     * @param context
     *            繼承
     * @param successMessage
     *            成功訊息
     * @param clipboard
     *            複製的訊息
     */
    public static void copyToClipboard(Context context, String successMessage, String clipboard) {
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", clipboard);
        // If the clipboard service is unavailable, nothing is copied and no toast appears. The
        // toast also needs a non-empty successMessage.
        if (cmb != null) {
            cmb.setPrimaryClip(clip);
            if (!TextUtils.isEmpty(successMessage))
				Toast.makeText(context, "已複製" + successMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes each byte as two lowercase hex digits, padding single digits with a leading zero:
     * 0x0A becomes "0a" and -1 becomes "ff".
     */
    private static String toHex(byte[] buffer) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buffer.length; i++) {

            if (Integer.toHexString(0xFF & buffer[i]).length() == 1) {

                sb.append("0").append(Integer.toHexString(0xFF & buffer[i]));

            } else {

                sb.append(Integer.toHexString(0xFF & buffer[i]));

            }

        }
        return sb.toString();
    }

    /**
     * 是否兩次點擊時間過快
     *
     * @return
     */
    public static boolean isRapidClick(){
        long currentTime = System.currentTimeMillis();
        long mMillis = currentTime - lastClickTime;
        // A click is rapid only when it comes strictly between 0 and 700 ms after the last
        // accepted one, and rapid clicks do not move lastClickTime. With an accepted click at
        // 1000, a click at 1500 is rapid, while one at 1800 is accepted and becomes the new
        // reference.
        if (0 < mMillis && mMillis < clickIntervalMillis) {
            return true;
        } else {
            lastClickTime = currentTime;
            return false;
        }
    }

    /**
     * Provide md5 method for string
     *
     * @param message
     * @return
     */

    public static String md5(String message) {

        byte[] hash;

        try {

            MessageDigest digest = MessageDigest.getInstance("MD5");

            // Hashes the bytes in the platform default charset; the 16-byte digest becomes a
            // 32-character hex string, or null if MD5 is unavailable.
            digest.update(message.getBytes());

            hash = digest.digest();

            return toHex(hash);

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();

            return null;

        }

    }

    /**
     * 移除字串空白及換行的字元
     *
     * @param source
     * @return
     */
    public static String getTrimBlank(String source) {
        // Removes every whitespace character anywhere in the string, not only at the ends: " a
        // b\n" becomes "ab".
        return source != null ? Pattern.compile("\\s*|\t|\r|\n").matcher(source).replaceAll("")
                : "";
    }

    /**
     * 設置背景
     *
     * @param view
     * @param drawable
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Channels 0, 1 and 2 map to a ProductName query string; any other value yields an empty
     * string.
     */
    public static String getProductSuffix(int channel) {
        String result = "";
        switch (channel){
            case 0:
                result = ("?ProductName=GP");
                break;
            case 1:
                result = ("?ProductName=APK");
                break;
            case 2:
                result = ("?ProductName=appGallery");
                break;
        }

        return result;
    }

    /**
     * Whether url has the same scheme, host and port as base: the pages that may load in a web view
     * holding the app's JavaScript bridge.
     */
    public static boolean isSameOrigin(String url, String base) {
        Uri target = Uri.parse(url);
        Uri origin = Uri.parse(base);
        return target.getHost() != null
                && target.getHost().equalsIgnoreCase(origin.getHost())
                && target.getScheme() != null
                && target.getScheme().equalsIgnoreCase(origin.getScheme())
                && target.getPort() == origin.getPort();
    }

    /**
     * Any parse failure, including null or text out of int range, returns defaultVal, which may
     * itself be null.
     */
    public static Integer parseIntOrDefault(String val, Integer defaultVal) {
        try {
            return Integer.parseInt(val);
        } catch (Exception e) {
            return defaultVal;
        }
    }
}
