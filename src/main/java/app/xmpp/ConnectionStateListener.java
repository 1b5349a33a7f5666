/*
 * Hook for code that must set itself up on each freshly logged-in connection.
 */
package app.xmpp;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Told by XmppFacade each time its connection has logged in, before the connection is announced to
 * the app.
 */
public interface ConnectionStateListener {
    void onConnected(XMPPConnection connection);
}
