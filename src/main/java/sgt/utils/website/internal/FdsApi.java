package sgt.utils.website.internal;

/**
 * Interface for the fds connection.
 * Reference: {@code FdsFacade}.
 */
public interface FdsApi {
    /**
     * Check if fds is connected or not.
     */
    boolean isConnected();

    /**
     * Checks if it is in debug mode.
     *
     * @return true for on debug mode.
     */
    boolean isDebugMode();

    /**
     * Opens this fds connection through native code.
     */
    void connect();

    /**
     * Closes this fds connection through native code.
     */
    void disconnect();

    /**
     * Marks the current fds connection as not alive.
     */
    void markNotAlive();

    /**
     * Adds a listener for connect and connection error events.
     */
    void addConnectionListener(FdsConnectionListener listener);

    /**
     * Removes a listener added by {@code FdsApi.addConnectionListener()}.
     */
    void removeConnectionListener(FdsConnectionListener listener);

    /**
     * Passes the related data, including ip and port, to native code.
     *
     * @param account  - Account name.
     * @param serverId - Server id.
     * @param ip       - Agent IP address.
     * @param port     - Agent port.
     */
    void setData(String account, int serverId, String callerId, String game, String ip, int port);

    /**
     * Adds a callback listener.
     *
     * @param msgIds   - because listener may register on multiple message id. So enter a list here.
     * @param listener - Event listener for call it while message received from server side.
     */
    void addMessageListener(int[] msgIds, MessageListener listener);

    /**
     * Removes the message listener added by {@code FdsApi.addMessageListener()}.
     *
     * @param msgIds   - because listener may register on multiple message id. So enter a list here.
     * @param listener - Event listener for call it while message received from server side.
     */
    void removeMessageListener(int[] msgIds, MessageListener listener);

    /**
     * Sends a request to server through fds connection.
     *
     * @param msgId       - Message id will send to server.
     * @param data        - Data sent to server.
     * @param callback    - It would notify when receive response from server side.
     * @param incomingIds - Message ids of the server side response.
     */
    void sendRequest(int msgId, byte[] data, int[] incomingIds, RequestCallback callback);

    /**
     * Sends at once on the connection thread, outside the request queue. There is no callback, no
     * response matching and no ordering against queued requests. Replies arrive only through
     * message listeners registered for their ids. Nothing checks the connection state first, and
     * no onError is reported.
     */
    void send(int msgId, byte[] data);
}
