/*
 * Receiver bound to a game-menu target. While its lifecycle window is open, it listens for eight
 * connection and account broadcast actions and turns each into a call on the target. The connected
 * action refreshes the target, the normal-connection action closes it, and every other registered
 * action is passed to showMessage as its action string. When registration and unregistration
 * happen is set by the two lifecycle events given to the constructor.
 */
package sgt.o8app.broadcaseReceiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import app.util.AppLogger;

import gamemenu.GameMenuListener;

import sgt.o8app.main.AppConfig;

public class ActivityBackgroundCheckReceiver extends LifecycleBroadcastReceiver<GameMenuListener> {

    @Override
    protected void onRegister() {
        AppLogger.debug("Brant", "LifecycleBroadcastReceiver" + " doOnRegister");
    }

    @Override
    protected void onUnregister() {
        AppLogger.debug("Brant", "LifecycleBroadcastReceiver" + " doOnUnRegister");
    }

    @Override
    protected IntentFilter createIntentFilter() {

        // Only the actions added here ever reach onLifecycleReceive.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConfig.BroadcastActions.fdsConnected);

        intentFilter.addAction(AppConfig.BroadcastActions.connectionClosed);
        intentFilter.addAction(AppConfig.BroadcastActions.connectionError);
        intentFilter.addAction(AppConfig.BroadcastActions.normalConnection);
        intentFilter.addAction(AppConfig.BroadcastActions.loggedOut);
        intentFilter.addAction(AppConfig.BroadcastActions.forceKick);
        intentFilter.addAction(AppConfig.BroadcastActions.otherDeviceLogIn);
        intentFilter.addAction(AppConfig.BroadcastActions.serverMaintain);

        return intentFilter;
    }

    @Override
    protected void onLifecycleReceive(Context context, Intent intent, GameMenuListener target) {
        String action = intent.getAction();
        if( action.equals( AppConfig.BroadcastActions.fdsConnected )){
            target.onRefresh();
        }else if(action.equals(AppConfig.BroadcastActions.normalConnection)){
            target.onClose();
        }else {
            target.showMessage(action);
        }
    }


    /**
     * The two events must differ, because the base constructor throws when they are equal.
     */
    public ActivityBackgroundCheckReceiver(@NonNull Lifecycle.Event registerOn, @NonNull Lifecycle.Event unRegisterOn) {
        super(registerOn, unRegisterOn);
    }
}
