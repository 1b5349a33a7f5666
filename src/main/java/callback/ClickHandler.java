/*
 * Sends every click on its view to one shared callback, passing the fixed sourceId so that the
 * callback can tell which view was clicked.
 */
package callback;

import android.view.View;

/**
 * Click listener that a binding creates for each view with an onClick expression. It hands the
 * click to the binding together with the number the binding gave that view.
 */
public final class ClickHandler implements View.OnClickListener {

    private final ClickCallback callback;
    private final int sourceId;

    public ClickHandler(ClickCallback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        // The sourceId was fixed in the constructor, so the same view always reports the same
        // number.
        callback.onClick(sourceId, callbackArg_0);
    }

    public interface ClickCallback {
        void onClick(int sourceId, View callbackArg_0);
    }
}
