/*
 * One CallbackManager, created with the router, receives every forwarded result. The Facebook
 * callbacks that any page registers on it are therefore matched here by request code.
 */
package profile;

import android.content.Intent;

import com.facebook.CallbackManager;

/**
 * Takes the activity results that a page does not handle itself and hands them to the Facebook
 * SDK's callback manager, which answers the Facebook login and share screens. One router, from
 * RouterHolder, serves every page.
 */
public class ActivityResultRouter {

    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * True when a Facebook callback was waiting for this request code.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static class RouterHolder {
        /**
         * Built the first time RouterHolder is used. The JVM does this once and thread-safely,
         * following the holder-class idiom.
         */
        private static final ActivityResultRouter INSTANCE = new ActivityResultRouter();

        public static ActivityResultRouter getInstance() {
            return INSTANCE;
        }
    }
}
