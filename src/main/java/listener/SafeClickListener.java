package listener;

import android.view.View;

import app.util.CommonUtils;

/**
 * Click listener that drops taps coming too fast after the last one (CommonUtils.isRapidClick), so
 * a double tap does not run an action twice.
 */
public abstract class SafeClickListener implements View.OnClickListener {

    public abstract void onSafeClick(View view);

    @Override
    public void onClick(View view) {
        if (!CommonUtils.isRapidClick()) {
            onSafeClick(view);
        }
    }
}
