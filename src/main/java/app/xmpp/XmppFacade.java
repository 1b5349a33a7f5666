/*
 * Runs one XMPP client session for the app. startWorking, stopWorking, release, refreshRoomList
 * and joinRoom only post work to a Handler on the given looper, where connect, disconnect and
 * loadRoomList run one at a time; the volatile fields let other threads read the connection,
 * managers and room list. connect builds the connection from stored settings, adds the packet and
 * chat listeners, creates GroupApi and ChatManagerApi, notifies ConnectionStateListeners, then
 * starts PacketReceiver and reads the channel list. disconnect undoes this, and an error drop
 * becomes status 0 without a retry of its own.
 */
package app.xmpp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DiscoverInfo;

import app.group.ChatManagerApi;
import app.group.GroupApi;
import app.util.AppLogger;
import sgt.o8app.main.AppConfig;
import sgt.utils.website.model.GameState;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/**
 * One XMPP session: connects and logs in with the stored xmpp.* settings, owns the room and chat
 * managers, and reports its state with the XMPP broadcasts of AppConfig. All network work runs on
 * the looper given to createInstance; XmppManager decides when to start, stop or replace it.
 */
public class XmppFacade {
    /**
     * Replaced by each createInstance call; getInstance returns null until the first one.
     */
    private static XmppFacade instance = null;
    /**
     * Login attempts made by one startWorking before XMPP_CONNECTION_RETRY_FAIL is sent.
     */
    private static final int MAX_ATTEMPTS = 3;
    /**
     * Wait before the next login attempt after a failure.
     */
    private static final int RETRY_DELAY_MS = 2000;

    private final Context context;
    /**
     * Every posted task runs on this handler's looper, so connect and disconnect never overlap.
     */
    private final Handler handler;
    /**
     * Shared by all connections: disconnect and connectionClosedOnError stop it, and connect
     * starts it again with the new managers.
     */
    private final PacketReceiver packetReceiver;
    /**
     * Copy-on-write, so a listener registered from another thread while onConnected is being
     * delivered needs no lock.
     */
    private final List<ConnectionStateListener> connectionListeners = new CopyOnWriteArrayList<ConnectionStateListener>();
    /**
     * Set only after a successful login and cleared early in disconnect. Callers copy it to a
     * local before testing it, because it may change between reads.
     */
    private volatile XMPPConnection connection = null;
    /**
     * Replaced on each login with a manager bound to the new connection; disconnect does not clear
     * it.
     */
    private volatile GroupApi roomManager = null;
    private volatile ChatManagerApi chatManager = null;
    /**
     * The public channels, as last read by refreshRoomList.
     */
    private volatile List<GameState> rooms = new ArrayList<GameState>();
    /**
     * Touched only by tasks on the handler, so it is not volatile.
     */
    private int attempts = 0;

    /**
     * Only an error drop is handled. A close caused by disconnect is ignored, and the reconnection
     * callbacks have nothing to do because reconnection is turned off.
     */
    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void connectionClosed() {
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            AppLogger.warn("xmpp connection lost: " + e.toString());
            // This callback is not posted to the handler. It stops message processing, tells the
            // room manager and broadcasts status 0, and leaves the restart to XmppManager.
            packetReceiver.stopProcessing();
            GroupApi manager = roomManager;
            if (manager != null) {
                manager.connectionChanged(0);
            }
            sendStatus(0);
        }

        @Override
        public void reconnectingIn(int seconds) {
        }

        @Override
        public void reconnectionSuccessful() {
        }

        @Override
        public void reconnectionFailed(Exception e) {
        }
    };

    private final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            // A single shared Runnable, so removeCallbacks can cancel a pending retry.
            connect();
        }
    };

    private XmppFacade(Context context, Looper looper) {
        this.context = context;
        this.handler = new Handler(looper);
        this.packetReceiver = new PacketReceiver(context);
        // Hands the facade to XmppConnectionManager as soon as it exists, before any connection is
        // made.
        XmppConnectionManager.getInstance().listenForConnection(this);
    }

    /**
     * Makes the facade that getInstance returns from now on; an earlier one should be released
     * first.
     */
    public static XmppFacade createInstance(Context context, Looper looper) {
        // The previous facade keeps its looper and connection until its own release runs.
        instance = new XmppFacade(context, looper);
        return instance;
    }

    public static XmppFacade getInstance() {
        return instance;
    }

    public void registerConnectionChangeListener(ConnectionStateListener listener) {
        connectionListeners.add(listener);
    }

    public boolean isConnected() {
        XMPPConnection conn = connection;
        // Both connected and authenticated are required: a socket that is open but not logged in
        // counts as not connected.
        return conn != null && conn.isConnected() && conn.isAuthenticated();
    }

    /**
     * Connects and logs in, trying MAX_ATTEMPTS times. Ends with XMPP_CONNECTION_CHANGED status 1
     * or with XMPP_CONNECTION_RETRY_FAIL.
     */
    public void startWorking() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each start gets a fresh budget of MAX_ATTEMPTS; connect raises the count to 1 on
                // its first try.
                attempts = 0;
                connect();
            }
        });
    }

    /**
     * Leaves the rooms and disconnects, then sends XMPP_STOP_WORKING_COMPLETE.
     */
    public void stopWorking() {
        // Drops a retry that is waiting on the handler, so a stop is not followed by a late
        // reconnect.
        handler.removeCallbacks(connectTask);
        handler.post(new Runnable() {
            @Override
            public void run() {
                disconnect();
                context.sendBroadcast(new Intent(AppConfig.BroadcastActions.xmppStopWorkingComplete));
            }
        });
    }

    /**
     * Disconnects without any broadcast and ends the facade's looper thread; the facade cannot be
     * used afterwards.
     */
    public void release() {
        // Clears every pending task, including retries and room list refreshes, before queuing the
        // final disconnect.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                disconnect();
                // The looper quits only after disconnect, so the disconnect still finishes; tasks
                // posted after this never run.
                handler.getLooper().quit();
            }
        });
    }

    public GroupApi getRoomManager() {
        return roomManager;
    }

    public ChatManagerApi getChatManager() {
        return chatManager;
    }

    /**
     * Reads the public channels and their occupant counts again, in the background; getRooms
     * returns them when done.
     */
    public void refreshRoomList() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadRoomList();
            }
        });
    }

    public List<GameState> getRooms() {
        // Returns a copy, so callers can change the list without touching the stored one.
        return new ArrayList<GameState>(rooms);
    }

    /**
     * Whether jid is one of the public channels last read.
     */
    public boolean hasRoom(String jid) {
        // An empty list before the first load gives false.
        for (GameState room : rooms) {
            if (room.roomJid.equals(jid)) {
                return true;
            }
        }
        return false;
    }

    public void leaveRoom(String jid) {
        GroupApi manager = roomManager;
        if (manager != null) {
            manager.leaveRoom(jid);
        }
    }

    /**
     * Sends a one-to-one chat message to the bare jid; false when not logged in.
     */
    public boolean sendMessage(String to, String body) {
        XMPPConnection conn = connection;
        // A chat message needs a logged-in session; without one the body is dropped and false
        // tells the caller.
        if (conn == null || !conn.isAuthenticated()) {
            return false;
        }
        Message packet = new Message(to, Message.Type.chat);
        packet.setBody(body);
        conn.sendPacket(packet);
        return true;
    }

    /**
     * Takes a new nickname in every room entered, in the background.
     */
    public void joinRoom(final String nickname) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                GroupApi manager = roomManager;
                if (manager != null) {
                    manager.changeNickname(nickname);
                }
            }
        });
    }

    /**
     * Frees the in-memory messages of every conversation, before their stored history is deleted.
     */
    public void pauseConversations() {
        // Local copies keep a concurrent disconnect from turning a field null between the test and
        // the call.
        GroupApi rooms = roomManager;
        if (rooms != null) {
            rooms.releaseAll();
        }
        ChatManagerApi chats = chatManager;
        if (chats != null) {
            chats.releaseAll();
        }
    }

    /**
     * Ends the conversation with jid: an unavailable presence is sent to it and its session is
     * dropped.
     */
    public void setPresenceStatus(String jid) {
        XMPPConnection conn = connection;
        if (conn != null && conn.isAuthenticated()) {
            // The presence is sent only when logged in; the session removal below runs either way.
            Presence presence = new Presence(Presence.Type.unavailable);
            presence.setTo(jid);
            conn.sendPacket(presence);
        }
        ChatManagerApi chats = chatManager;
        if (chats != null) {
            // The resource is stripped first, so user@host/res drops the session of user@host.
            chats.removeSession(StringUtils.parseBareAddress(jid));
        }
    }

    private void connect() {
        // A session that is already live is only announced again, so a repeated startWorking does
        // not reconnect.
        if (isConnected()) {
            sendStatus(1);
            return;
        }
        // Tears down any earlier connection that is no longer logged in before the new one is
        // built.
        disconnect();
        attempts++;

        String host = ModelHelper.getString(GlobalModel.XmppKeys.host);
        int port = ModelHelper.getInt(GlobalModel.XmppKeys.port);
        // No port is stored unless the server sends one; 5222 is the XMPP client port.
        if (port <= 0) {
            port = 5222;
        }
        // The host is also used as the XMPP service name.
        ConnectionConfiguration config = new ConnectionConfiguration(host, port, host);
        ConnectionConfiguration.SecurityMode[] modes = ConnectionConfiguration.SecurityMode.values();
        int securityMode = ModelHelper.getInt(GlobalModel.XmppKeys.securityMode);
        // The stored default 3 lies past the three modes, so it means no TLS.
        config.setSecurityMode(securityMode >= 0 && securityMode < modes.length ? modes[securityMode]
                : ConnectionConfiguration.SecurityMode.disabled);
        config.setCompressionEnabled(ModelHelper.getBoolean(GlobalModel.XmppKeys.useCompression));
        // XmppManager restarts a lost session itself.
        config.setReconnectionAllowed(false);
        // Available presence goes out from XmppConnectionManager, after the offline messages.
        config.setSendPresence(false);
        config.setRosterLoadedAtLogin(false);
        config.setSocketFactory(new KeepAliveSocketFactory());

        XMPPConnection conn = new XMPPConnection(config);
        try {
            conn.connect();
            // loadRoomList's discoverInfo calls need a discovery manager, so one is created when
            // Smack has none for this connection.
            if (ServiceDiscoveryManager.getInstanceFor(conn) == null) {
                new ServiceDiscoveryManager(conn);
            }
            // Added before login, so messages that arrive during and right after login reach
            // PacketReceiver.
            conn.addPacketListener(packetReceiver, new PacketTypeFilter(Message.class));
            // The account is lowercased before login; the password and resource are used as
            // stored.
            conn.login(ModelHelper.getString(GlobalModel.XmppKeys.account).toLowerCase(),
                    ModelHelper.getString(GlobalModel.XmppKeys.password),
                    ModelHelper.getString(GlobalModel.XmppKeys.resource));
        } catch (XMPPException | IllegalStateException e) {
            AppLogger.warn("xmpp login to " + host + ":" + port + " fail (" + attempts + "): " + e.toString());
            // A connection that opened before the login failed is closed, so the next try starts
            // from nothing.
            if (conn.isConnected()) {
                conn.disconnect();
            }
            // With MAX_ATTEMPTS at 3, failures of tries 1 and 2 each schedule a retry 2000 ms
            // later, and a failure of try 3 broadcasts the retry failure instead.
            if (attempts < MAX_ATTEMPTS) {
                handler.postDelayed(connectTask, RETRY_DELAY_MS);
            } else {
                context.sendBroadcast(new Intent(AppConfig.BroadcastActions.xmppConnectionRetryFail));
            }
            return;
        }
        // The listener, fields and managers are set only after login, so a failed try never
        // publishes its connection.
        conn.addConnectionListener(connectionListener);
        connection = conn;
        roomManager = new GroupApi(context, conn, handler);
        chatManager = new ChatManagerApi(context);
        // Only chat-type messages go to the chat manager directly.
        conn.addPacketListener(chatManager, new MessageTypeFilter(Message.Type.chat));

        // Listeners run before offline messages are dispatched and before the app hears status 1,
        // so their setup is in place when messages arrive.
        for (ConnectionStateListener listener : connectionListeners) {
            listener.onConnected(conn);
        }
        OfflineMessages.dispatchOfflineMessages();
        // Stopping first means start always begins from a stopped receiver, even if one was
        // running.
        packetReceiver.stopProcessing();
        packetReceiver.start(chatManager, roomManager);
        // The list is read synchronously on the handler, so getRooms has the fresh list by the
        // time status 1 is broadcast, unless the read failed.
        loadRoomList();
        sendStatus(1);
    }

    private void disconnect() {
        // Stopped before the connection goes, so no message is handled against a closing
        // connection.
        packetReceiver.stopProcessing();
        XMPPConnection conn = connection;
        // Cleared first, so isConnected and sendMessage see no session while the rest of the
        // teardown runs.
        connection = null;
        GroupApi manager = roomManager;
        if (manager != null) {
            // Rooms are left before the socket closes, but roomManager itself stays set.
            manager.leaveAll();
        }
        if (conn != null) {
            conn.removeConnectionListener(connectionListener);
            conn.removePacketListener(packetReceiver);
            if (chatManager != null) {
                conn.removePacketListener(chatManager);
            }
            // An error drop may already have closed the connection, so disconnect is called only
            // while it is still connected.
            if (conn.isConnected()) {
                conn.disconnect();
            }
        }
    }

    /**
     * Keeps the old list when the connection is gone or the service listing fails; only a full
     * pass replaces it.
     */
    private void loadRoomList() {
        XMPPConnection conn = connection;
        if (conn == null || !conn.isAuthenticated()) {
            return;
        }
        String service = ModelHelper.getString(GlobalModel.XmppKeys.officialService);
        List<GameState> list = new ArrayList<GameState>();
        try {
            for (HostedRoom hosted : MultiUserChat.getHostedRooms(conn, service)) {
                GameState room = new GameState();
                room.roomJid = hosted.getJid();
                room.roomName = hosted.getName();
                try {
                    // A room whose info cannot be read is still listed, just without counts from
                    // the server.
                    DiscoverInfo info = ServiceDiscoveryManager.getInstanceFor(conn).discoverInfo(hosted.getJid());
                    Form form = Form.getFormFrom(info);
                    room.userCount = readInt(form, "muc#roominfo_occupants");
                    room.maxUsers = readInt(form, "muc#roomconfig_maxusers");
                } catch (XMPPException e) {
                    AppLogger.warn("room info " + hosted.getJid() + " unavailable: " + e.toString());
                }
                list.add(room);
            }
        } catch (XMPPException e) {
            AppLogger.warn("room list of " + service + " unavailable: " + e.toString());
            return;
        }
        // The whole list is swapped in one write, so readers never see a half-built one.
        rooms = list;
    }

    /**
     * The first value of a form field as a number; 0 when the form or field is missing.
     */
    private static int readInt(Form form, String variable) {
        // For example, a field whose first value is "12" gives 12, while "abc" or no value gives
        // 0.
        if (form == null) {
            return 0;
        }
        FormField field = form.getField(variable);
        if (field == null || !field.getValues().hasNext()) {
            return 0;
        }
        try {
            return Integer.parseInt(field.getValues().next());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Every status reaches the app as a broadcast; the room manager hears 1 here and 0 from the
     * connection listener.
     */
    private void sendStatus(int status) {
        Intent intent = new Intent(AppConfig.BroadcastActions.xmppConnectionChanged);
        intent.putExtra(AppConfig.BroadcastActions.xmppNewStatus, status);
        context.sendBroadcast(intent);
        if (status == 1) {
            GroupApi manager = roomManager;
            if (manager != null) {
                manager.connectionChanged(1);
            }
        }
    }
}
