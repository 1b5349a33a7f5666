/*
 * Base for broadcast receivers whose registration follows a lifecycle. bind attaches a target and
 * adds this as an observer; the registerOn event then registers the receiver with the subclass's
 * filter, and the unregisterOn event unregisters it. On ON_DESTROY the target is dropped and the
 * observer removed, after which onReceive ignores broadcasts. Subclasses supply the filter, the
 * hooks that run just before registering and unregistering, and the handling of each broadcast.
 */
package sgt.o8app.broadcaseReceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.util.AppLogger;

import org.jetbrains.annotations.NotNull;

import gamemenu.ReceiverTarget;

public abstract class LifecycleBroadcastReceiver<T extends ReceiverTarget> extends BroadcastReceiver  implements LifecycleEventObserver {
    private final Lifecycle.Event registerOn ;
    private final Lifecycle.Event unregisterOn ;

    private T target;

    public LifecycleBroadcastReceiver(@NonNull Lifecycle.Event registerOn, @NonNull Lifecycle.Event unRegisterOn) {
        this.registerOn = registerOn;
        this.unregisterOn = unRegisterOn;

        // With equal events, both branches in onStateChanged would run on the same event,
        // registering and then at once unregistering.
        if(registerOn.equals(unRegisterOn))
            throw new RuntimeException("registerOn cant equal unRegisterOn");
    }

    @Override
    public void onStateChanged(@NonNull @NotNull LifecycleOwner source, @NonNull @NotNull Lifecycle.Event event) {
        AppLogger.debug("Brant", "LifecycleBroadcastReceiver :" + event);
        // source is cast to Activity, so the owner passed to bind must be an Activity or this
        // throws ClassCastException.
        if(event.equals(registerOn)){
            onRegister();
            ((Activity) source).registerReceiver( this,  createIntentFilter() );
        }

        if(event.equals(unregisterOn)){
            onUnregister();
            ((Activity)source).unregisterReceiver(this);
        }

        // Kept separate from the two checks above so that unregisterOn can itself be ON_DESTROY;
        // unregistering then happens before the target is cleared.
        if( event.equals(Lifecycle.Event.ON_DESTROY))
        {
            this.target = null;
            source.getLifecycle().removeObserver(this);
        }
    }

    /**
     * The target is set before addObserver, because addObserver replays the lifecycle events up to
     * the owner's current state and may register the receiver at once.
     */
    public void bind(LifecycleOwner lifecycleOwner, T target){
        this.target = target;
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    protected abstract void onRegister();

    protected abstract void onUnregister();

    protected abstract IntentFilter createIntentFilter();
    protected abstract void onLifecycleReceive(Context context, Intent intent, T target);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive after ON_DESTROY, or before bind, are dropped.
        if( this.target != null )
            onLifecycleReceive(context, intent, target);
    }
}
