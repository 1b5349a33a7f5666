/*
 * Turns the system broadcast sent when system dialogs close into home-key and recent-apps
 * callbacks, based on its "reason" extra. register and unregister check a flag, so repeated calls
 * do nothing and calling unregister before register does not throw. The listener is read each time
 * a broadcast arrives, so it can be set before or after registering.
 */
package sgt.o8app.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class SystemDialogWatcher {
    private final Context context;
    private IntentFilter filter = null;
    private SystemDialogListener listener = null;
    private SystemDialogReceiver receiver = null;
    /**
     * Tracks whether the receiver is registered, because unregistering a receiver that is not
     * registered throws.
     */
    private boolean registered = false;

    public SystemDialogWatcher(Context context) {
        this.context = context;
        // One receiver and filter are built up front and reused for every register and unregister
        // cycle.
        receiver = new SystemDialogReceiver();
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void register() {
        if (receiver != null && !registered) {
            context.registerReceiver(receiver, filter);
            registered = true;
        }
    }

    public void unregister() {
        if (receiver != null && registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public void setListener(SystemDialogListener listener) { this.listener = listener; }

    public interface SystemDialogListener {
        void onRecentAppsPressed();
        void onHomeKeyPressed();
    }

    class SystemDialogReceiver extends BroadcastReceiver {
        final String extraKey = "reason";
        final String globalActionsValue = "globalactions";
        final String recentAppsValue = "recentapps";
        final String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(extraKey);
                // Broadcasts without a reason are ignored.
                if (reason != null) {
                    String actionStr = "action:" + action + "," + extraKey + ":" + reason;

                    if (listener != null) {
                        // Only the home-key and recent-apps reasons reach the listener; other
                        // reasons, such as the global-actions value, do nothing.
                        if (reason.equals(homeKeyValue)) {
                            listener.onHomeKeyPressed();
                        }
                        else if(reason.equals(recentAppsValue)){
                            listener.onRecentAppsPressed();
                        }
                    }
                }
            }
        }
    }
}
