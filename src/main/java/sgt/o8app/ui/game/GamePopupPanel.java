/*
 * Gives the in-game drawers a shared base: each subclass builds its own popup content, reports a
 * choice through the listener a caller set with setMenuListener, and dismisses itself through
 * closePanel.
 */
package sgt.o8app.ui.game;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

/**
 * Base of the in-game drawers (VerticalDrawerPanel, HorizontalDrawerPanel): a popup window that
 * reports the drawer's menu commands to menuListener and closes itself with closePanel.
 */
public abstract class GamePopupPanel extends PopupWindow {

    /**
     * What a drawer reports: a menu command (a page id) or a cancel.
     */
    public interface ActionListenerHolder {
        void onCommand(int pageId);

        void onCancel();
    }

    protected final Context context;
    /**
     * Bound to the main looper, so anything a subclass posts here runs on the UI thread, whatever
     * thread posted it.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until setMenuListener is called, so a drawer can be shown with no one to report
     * to.
     */
    protected ActionListenerHolder menuListener = null;

    public GamePopupPanel(Context context) {
        super(context);
        this.context = context;
    }

    public void setMenuListener(ActionListenerHolder listener) {
        this.menuListener = listener;
    }

    protected void closePanel() {
        dismiss();
    }
}
