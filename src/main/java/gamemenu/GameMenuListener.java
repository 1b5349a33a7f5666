/*
 * Three callbacks that a connection-state receiver chooses between, one per kind of broadcast
 * state.
 */
package gamemenu;

/**
 * Receives the connection-state broadcasts: refresh on connect, close on a normal connection, and
 * any other state as a message.
 */
public interface GameMenuListener extends ReceiverTarget {

    void onRefresh();

    void onClose();

    void showMessage(String message);
}
