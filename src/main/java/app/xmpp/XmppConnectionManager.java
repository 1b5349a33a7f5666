/*
 * A lazily created singleton. On each connection XmppFacade reports, it stores the connection,
 * fetches offline messages and then announces availability. The callback is active only after
 * listenForConnection has registered it.
 */
package app.xmpp;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

public class XmppConnectionManager {
    private static XmppConnectionManager instance;
    private XMPPConnection connection = null;

    private XmppConnectionManager() {
    }

    public static XmppConnectionManager getInstance() {
        if (XmppConnectionManager.instance == null) {
            XmppConnectionManager.instance = new XmppConnectionManager();
        }
        return XmppConnectionManager.instance;
    }

    private boolean sendAvailablePresence(boolean notify) {
        // Sends presence only when notify is set and the connection is authenticated, with a fixed
        // priority of 6; returns whether presence was sent.
        if (notify && this.connection != null && this.connection.isAuthenticated()) {
            Presence availablePresence = new Presence(Presence.Type.available);
            availablePresence.setPriority(6);
            this.connection.sendPacket(availablePresence);
            return true;
        }

        return false;
    }

    public void listenForConnection(XmppFacade connectionProvider) {
        connectionProvider.registerConnectionChangeListener(new ConnectionStateListener() {
            @Override
            public void onConnected(XMPPConnection conn) {
                connection = conn;

                try {
                    // Offline messages are fetched before presence is sent. Fetch errors are
                    // printed and do not stop the presence from going out.
                    OfflineMessages.fetchOfflineMessages(connection);
                } catch (XMPPException e) {
                    e.printStackTrace();
                } catch (IllegalStateException exception) {
                    exception.printStackTrace();
                }

                XmppConnectionManager.this.sendAvailablePresence(true);
            }
        });
    }
}
