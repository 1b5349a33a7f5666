/*
 * Receives the outcome of a connection attempt: success, or failure with a message.
 */
package sgt.utils.website.internal;

/**
 * Both callbacks run on the Handler thread; one that throws is unregistered.
 */
public interface FdsConnectionListener {
    void onConnected();

    void onConnectionError(String message);
}
