/*
 * An EditText that sees the back key before the input method does and calls a registered
 * BackKeyListener when CommonUtils.isRapidClick allows it; the key event is then always passed to
 * the default handling.
 */
package sgt.o8app.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import app.util.CommonUtils;

public class KeyPreImeEditText extends EditText {
    private BackKeyListener backListener = null;

    public KeyPreImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The action is not checked, so a press can reach this on both its down and up events;
            // each call needs isRapidClick to return true and a listener to be set.
            if (CommonUtils.isRapidClick() && backListener != null) {
                backListener.onBack();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setKeycodeBackListener(BackKeyListener listener) {
        this.backListener = listener;
    }

    public interface BackKeyListener {
        void onBack();
    }
}
