package sgt.utils.website.internal;

/**
 * Callback for messages received from server side.<br>
 * It can be added by FdsApi.addMessageListener()<br>
 */
public interface MessageListener {
    /**
     * Received from server.
     * Notice you must call FdsApi.addMessageListener() before following method can call.<br>
     */
    void onMessage(int msgId, byte[] data);
}
