/*
 * Callbacks through which SocketConnection reports the connect outcome, received bytes and errors
 * for each socket id.
 */
package sgt.communication.socket;

interface SocketListener {
    void onSocketConnected(int socketId, int errCode, String msg);
    void onCommandReceived(int socketId, byte[] data, int size);
    void onCommandFailed(int socketId, String error);
}
