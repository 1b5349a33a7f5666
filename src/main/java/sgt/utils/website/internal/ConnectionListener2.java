package sgt.utils.website.internal;

/**
 * Both callbacks run on the Handler thread; one that throws is unregistered.
 */
public interface ConnectionListener2 {
    void onConnected();

    void onConnectionError(String message);
}
