/*
 * Routes the outcome of a font request to a callback on the thread of a supplied Handler.
 * dispatchResult checks the result's success flag and posts either the typeface or the error code,
 * so the callback runs on the Handler's looper and not inside this call.
 */
package app.font;

import android.graphics.Typeface;
import android.os.Handler;

import androidx.annotation.NonNull;

class FontResultDispatcher {
    @NonNull
    private final FontsContract.FontCallback callback;
    @NonNull
    private final Handler handler;

    FontResultDispatcher(@NonNull FontsContract.FontCallback callback, @NonNull Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    /**
     * Each call posts exactly one of onSuccess or onFailure, so calling twice posts two callbacks.
     */
    void dispatchResult(@NonNull final FontRequest.FontRequestResult result) {
        if (result.isSuccess()) {
            dispatchTypeface(result.typeface);
        } else {
            dispatchError(result.errorCode);
        }
    }

    private void dispatchTypeface(@NonNull final Typeface typeface) {
        final FontsContract.FontCallback callbackFinal = callback;
        // The callback is posted rather than invoked directly, so it runs later, after this method
        // has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callbackFinal.onSuccess(typeface);
            }
        });
    }

    private void dispatchError(final int errorCode) {
        final FontsContract.FontCallback callbackFinal = callback;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callbackFinal.onFailure(errorCode);
            }
        });
    }
}
