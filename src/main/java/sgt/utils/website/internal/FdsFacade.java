/*
 * Keeps one TCP connection to an agent server and frames outgoing messages. Each incoming frame
 * goes either to the head of a FIFO request queue or to listeners registered per msgId. Socket
 * work (open, close, write, and a read loop polled every 16 ms) runs on one executor thread, while
 * dispatch, the 90-second silence watchdog and listener callbacks run on the Handler of the
 * constructing thread. setData must reach the executor before connect so the address and login
 * payload exist; the first frame back with the login msgId makes the connection alive and
 * connected, and the queue head is then sent. A transport error closes the socket and, depending
 * on alive and connecting, either schedules connect() after 3 s or fails every queued request and
 * tells connection listeners.
 */
package sgt.utils.website.internal;

import android.os.Handler;
import android.util.SparseArray;

import app.protocol.MemberIdMessage;
import app.util.AppLogger;
import app.util.LogStubs;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/**
 * The fds connection. Transport calls (the former natives) other than create and destory run on
 * the single executor thread. Responses are dispatched through the Handler on the thread that built
 * this object, under the instance lock. Requests from sendRequest go out one at a time, in arrival
 * order.
 */
public class FdsFacade implements FdsApi {
    /**
     * A single thread, so opens, closes, writes and runLoop reads never overlap and run in
     * submission order; that order is what makes setData-then-connect and disconnect-then-connect
     * take effect as called.
     */
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    /**
     * Copied before each broadcast; a listener whose callback throws is removed.
     */
    private CopyOnWriteArrayList<FdsConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by msgId; a list is created on first add and stays in the array even when emptied.
     */
    private SparseArray<CopyOnWriteArrayList<MessageListener>> messageListeners = new SparseArray<CopyOnWriteArrayList<MessageListener>>();
    /**
     * FIFO of requests; only the head has been sent, and only the head is matched against incoming
     * frames.
     */
    private CopyOnWriteArrayList<PendingRequest> pendingRequests = new CopyOnWriteArrayList<PendingRequest>();
    /**
     * Written only on the Handler thread, after a connect broadcast or an error broadcast.
     */
    private boolean connected = false;
    /**
     * Cleared when the login reply arrives and toggled by broadcastConnectionError; while true,
     * sendRequest leaves new requests queued.
     */
    private boolean connecting = false;
    /**
     * Set by runLoop on the login reply, cleared at the end of each error broadcast and by
     * markNotAlive; decides whether an error leads to a reconnect.
     */
    private volatile boolean alive = false;
    /**
     * True while no socket is meant to be open; connect only acts while it is true, disconnect
     * only while it is false.
     */
    public boolean disconnected = true;
    /**
     * Static, so every instance reports the flag passed to the most recently constructed one.
     */
    private static boolean debugMode = false;

    public FdsFacade( boolean debug ) {
        debugMode = debug;
        // Gives this instance an id in a weak map, so the entry disappears once the facade is
        // collected.
        NativeObjectMap.register(this);
        create();

        // The loop holds this object weakly (a lambda that does not use this, unlike an inner
        // class), so the executor thread does not keep it from being finalized.
        final WeakReference<FdsFacade> facade = new WeakReference<>(this);
        Runnable loop = () -> {
            // Everything is caught because an exception escaping a periodic task cancels all of
            // its later runs.
            try {
                FdsFacade current = facade.get();
                // After the facade has been collected, each run does nothing.
                if (current != null) current.runLoop();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        };
        // First run after 1 ms, then every 16 ms; with one thread, a slow run delays the next
        // rather than overlapping it, and sends queued between runs interleave with reads.
        executor.scheduleAtFixedRate(loop, 1, 16, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on the Handler thread under the instance lock, for frames no pending request took. The
     * list is copied so a listener may remove itself during onMessage, and a listener that throws
     * is dropped for good from that msgId.
     */
    private void dispatchToListeners(int msgId, byte[] data) {
        CopyOnWriteArrayList<MessageListener> listeners = messageListeners.get(msgId);
        if (listeners != null) {
            CopyOnWriteArrayList<MessageListener> temp = new CopyOnWriteArrayList<>(listeners);
            for (MessageListener listener : temp) {
                try {
                    listener.onMessage(msgId, data);
                    // Runs only after onMessage returns normally, once per listener; the bytes are
                    // decoded with the platform charset.
                    LogStubs.logCode(msgId, new String(data));
                } catch (Exception e) {
                    e.printStackTrace();
                    listeners.remove(listener);
                }
            }
        }
    }

    /**
     * Offers a frame to the head request only and returns true when the head's msgIds contain
     * msgId. handled becomes handleResponse's result when canHandle accepts the frame, and
     * otherwise true, so a null or declining callback still ends the request; a false
     * handleResponse keeps the head waiting for more frames. If the callback throws, the head is
     * dropped, the next is sent, and false lets listeners see the frame.
     */
    private boolean dispatchToPending(int msgId, byte[] data) {
        if (pendingRequests.size() > 0) {
            PendingRequest pendingRequest = pendingRequests.get(0);
            try {
                if (pendingRequest.matches(msgId)) {
                    RequestCallback callback = pendingRequest.callback;
                    if (callback != null && callback.canHandle(msgId, data)) {
                        boolean handled = callback.handleResponse(msgId, data);
                        pendingRequest.handled = handled;
                    } else {
                        pendingRequest.handled = true;
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                pendingRequests.remove(0);
                sendNextPending();
            }
        }
        return false;
    }

    /**
     * Sends the head without removing it; it stays queued until a matching reply marks it handled
     * or an error clears the queue, and the write is ordered with other socket work on the
     * executor.
     */
    private void sendNextPending() {
        if (pendingRequests.isEmpty()) return;
        PendingRequest pendingRequest = pendingRequests.get(0);
        final int msgId = pendingRequest.msgId;
        final byte[] data = pendingRequest.data;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                sendPackage(msgId, data);
            }
        });
    }

    /**
     * Built during field initialization, so it binds to the Looper of the thread running the
     * constructor, and that thread must have one.
     */
    private Handler handler = new Handler();
    /**
     * Re-armed by every delivered frame; when it fires, no frame has been delivered for the
     * timeout, and it takes the normal error path.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            String msg = "1 minute 30 second no fds response";
            AppLogger.debugAndSend("FdsFacade", msg);
            broadcastConnectionError(msg);
        }
    };
    /**
     * 90,000 ms is 1 min 30 s, matching the log text above.
     */
    private final int timeoutMillis = 90000;

    /**
     * Called from runLoop on the executor for every frame except the login reply; everything
     * inside the post runs on the Handler thread.
     */
    private void deliverMessage(final int msgId, final byte[] data) {
        synchronized (this) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Each frame pushes the watchdog 90 s further out; the login reply does not
                    // arm it, so it starts with the first frame after login.
                    handler.removeCallbacks(timeoutTask);
                    handler.postDelayed(timeoutTask, timeoutMillis);

                    String json = new String(data);
                    // Logging only; a frame that is not a JSON object is skipped silently here and
                    // still dispatched below.
                    if (ModelHelper.getBoolean(GlobalModel.LogSwitchKeys.fdsMsg)) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            AppLogger.trace("FdsFacade", "deliverMessage msgId : " + msgId + ", data: " + jsonObject.toString());
                        } catch (JSONException e) {
                            // not JSON, nothing is logged
                        }
                    }
                    synchronized (FdsFacade.this) {
                        if (dispatchToPending(msgId, data)) {
                            // A frame taken by the head removes it only once handled, and the next
                            // request then goes out, so one request at a time is in flight.
                            if (pendingRequests.get(0).handled) {
                                pendingRequests.remove(0);
                                sendNextPending();
                            }
                        } else {
                            dispatchToListeners(msgId, data);
                        }
                    }
                }
            });
        }
    }

    /**
     * offset is local clock minus server time, e.g. local 1,000,500 ms and server 1,000,000 ms
     * give 500; the locale does not change the epoch millis read here. Both values are stored as
     * decimal strings.
     */
    private void updateServerTime(long serverTime) {
        Calendar now = Calendar.getInstance(Locale.TAIWAN);
        long offset = now.getTimeInMillis() - serverTime;
        ModelHelper.setString(GlobalModel.Website.TIME_STAMP, String.valueOf(serverTime));
        ModelHelper.setString(GlobalModel.Website.TIME_OFFSET, String.valueOf(offset));
    }

    /**
     * Called from runLoop on the executor. connecting is cleared at once so sendRequest may send
     * again, while connected and the resend of the queue head happen later on the Handler thread.
     */
    private void broadcastConnected() {
        AppLogger.debug("FdsFacade", "broadcastConnected.");
        synchronized (this) {
            connecting = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (FdsFacade.this) {
                        connected = true;
                        // Resends the head, which sendPackage dropped if it was queued before the
                        // login reply.
                        sendNextPending();
                        CopyOnWriteArrayList<FdsConnectionListener> listeners = new CopyOnWriteArrayList<>(connectionListeners);
                        for (FdsConnectionListener listener : listeners) {
                            try {
                                listener.onConnected();
                            } catch (Exception e) {
                                e.printStackTrace();
                                connectionListeners.remove(listener);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Reached from dropConnection on the executor and from the watchdog on the Handler thread.
     * While alive, connecting flips: from false it becomes true, the queued task closes the socket
     * and schedules connect() in 3 s, and nothing is reported; from true it becomes false and the
     * error is reported. When not alive, disconnect() closes instead and the error is reported.
     * alive always ends false, so a second failure before the next login reply is reported.
     */
    private void broadcastConnectionError(final String message) {
        AppLogger.debug("FdsFacade", "broadcastConnectionError.");
        synchronized (this) {
            if (alive) { // if current fds alive
                connecting = !connecting;

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Skips both the close and the reconnect when disconnect() has already
                        // run.
                        if (disconnected == false) {
                            disconnected = true;
                            destoryConnection();
                            // Reads connecting as it is when this task runs, not when the error
                            // was raised.
                            if (connecting) {
                                // The delayed reconnect runs on the Handler thread, and connect()
                                // only queues work on the executor; disconnected is true by now,
                                // so it acts. If it throws, this error path runs again.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (this) {
                                            try {
                                                connect();
                                            } catch (Exception exp) {
                                                exp.printStackTrace();
                                                String errMsg = "got an exception during doing reconnect";
                                                broadcastConnectionError(errMsg);
                                            }
                                        }
                                    }
                                }, 3000);
                            }
                        }
                    }
                });
            } else { // if current fds not alive
                disconnect();
            }

            // Reported when connecting ended false or the connection was not alive.
            if ((false == connecting) || (false == alive)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (FdsFacade.this) {
                            connected = false;
                            // Every queued request fails with the same message and the queue
                            // empties, so nothing carries over to a reconnect.
                            for (PendingRequest pendingRequest : pendingRequests) {
                                if (pendingRequest.callback != null) {
                                    pendingRequest.callback.onError(message);
                                }
                            }
                            pendingRequests.clear();

                            CopyOnWriteArrayList<FdsConnectionListener> listeners = new CopyOnWriteArrayList<>(connectionListeners);
                            for (FdsConnectionListener listener : listeners) {
                                try {
                                    listener.onConnectionError(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    connectionListeners.remove(listener);
                                }
                            }
                        }
                    }
                });
            }

            // Cleared last so the checks above saw the value from before this error.
            alive = false;
        }
    }

    // #region FdsApi Methods
    @Override
    public boolean isConnected() {
        // Turns true only after the posted connect broadcast runs on the Handler thread, not at
        // the moment the login reply is read.
        synchronized (this) {
            return connected;
        }
    }

    @Override
    public boolean isDebugMode() {
        return debugMode;
    }

    @Override
    public void disconnect() {
        AppLogger.debug("FdsFacade", "disconnect.");
        synchronized (this) {
            // Acts only after connect. The queue is dropped without onError, the watchdog is
            // stopped, and isConnected reports false.
            if (disconnected == false) {
                connected = false;
                pendingRequests.clear();
                handler.removeCallbacks(timeoutTask);
                // Set here, so a connect() issued right after queues its connection behind this
                // close on the executor.
                disconnected = true;
                // Sends queued earlier on the executor still go out before the close; later ones
                // find no channel and are dropped.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.debug("FdsFacade", "destoryConnection.");
                        destoryConnection();
                    }
                });
            }
        }
    }

    @Override
    public void markNotAlive() {
        // Makes the next error take the close-and-report path instead of scheduling a reconnect.
        synchronized (this) {
            alive = false;
        }
    }

    @Override
    public void addConnectionListener(FdsConnectionListener listener) {
        synchronized (this) {
            connectionListeners.add(listener);
        }
    }

    /**
     * Only stores the address and login payload on the executor, with login command 101 and a
     * payload built from serverId; nothing is sent until connect.
     */
    @Override
    public void setData(final String account, final int serverId, final String gameSysId, final String montageId, final String agentIp, final int agentPort) {
        AppLogger.debug("FdsFacade", "setData ..." + agentIp + ":" + agentPort);
        synchronized (this) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (FdsFacade.this) {
                        AppLogger.debug("FdsFacade", "setData..." + agentIp);
                        setDataToNative(account, serverId, gameSysId, montageId, agentIp, agentPort, 101, MemberIdMessage.buildMemberIdJson(serverId));
                    }
                }
            });
        }
    }

    /**
     * A listener added twice for one msgId is called twice per frame; removeMessageListener takes
     * out one copy per call.
     */
    @Override
    public void addMessageListener(int[] msgIds, MessageListener listener) {
        AppLogger.debug("FdsFacade", "addMessageListener msgIds : " + msgIds);
        synchronized (this) {
            for (int msgId : msgIds) {
                AppLogger.debug("FdsFacade", "Listener msgIds : " + msgId);
                CopyOnWriteArrayList<MessageListener> listeners =
                        messageListeners.get(msgId);
                if (listeners == null) {
                    listeners = new CopyOnWriteArrayList<MessageListener>();
                }
                listeners.add(listener);
                messageListeners.put(msgId, listeners);
            }
        }
    }

    /**
     * Runs only if the collector finalizes this object: waits up to 3 s for queued socket work,
     * then closes the channel.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            executor.shutdown();
            try {
                executor.awaitTermination(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            destory();
        } finally {
            super.finalize();
        }
    }

    /**
     * Acts only while disconnected; the flag is cleared on the executor just before the blocking
     * open. Without a prior setData the host is null, so InetSocketAddress throws and
     * establishConnection reports through dropConnection.
     */
    @Override
    public void connect() {
        AppLogger.debug("FdsFacade", "connect.");
        synchronized (this) {
            if (disconnected == true) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.debug("FdsFacade", "establishConnection.");
                        disconnected = false;
                        establishConnection();
                    }
                });
            }
        }
    }

    @Override
    public void removeConnectionListener(FdsConnectionListener listener) {
        synchronized (this) {
            connectionListeners.remove(listener);
        }
    }

    /**
     * Bypasses the request queue, so no reply is matched to it, and it is dropped if sent before
     * the login reply.
     */
    @Override
    public void send(final int msgId, final byte[] data) {
        synchronized (this) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    sendPackage(msgId, data);
                }
            });
        }
    }

    /**
     * Sent at once only when it is the sole entry and no reconnect is under way; otherwise it goes
     * out when the request ahead is handled or when the next connect broadcast resends the head.
     * E.g. with A in flight, B waits until A's reply is handled.
     */
    @Override
    public void sendRequest(final int msgId, final byte[] data, int[] incomingMsgIds, RequestCallback callback) {
        AppLogger.debug("FdsFacade", "sendRequest add to list - command: " + msgId + " with data: " + new String(data));
        synchronized (this) {
            PendingRequest pendingRequest = new PendingRequest(msgId, data, incomingMsgIds, callback);
            pendingRequests.add(pendingRequest);

            if ((false == connecting) && (1 == pendingRequests.size())) {
                sendNextPending();
            }
        }
    }

    @Override
    public void removeMessageListener(int[] msgIds, MessageListener listener) {
        synchronized (this) {
            for (int msgId : msgIds) {
                CopyOnWriteArrayList<MessageListener> listeners =
                        messageListeners.get(msgId);
                if (listeners != null) {
                    listeners.remove(listener);
                }
            }
        }
    }

    /**
     * One queued request: the frame to send, the msgIds of replies that belong to it, and whether
     * it has finished.
     */
    private class PendingRequest {
        public int msgId;
        public byte[] data;
        private int[] msgIds;
        public volatile boolean handled = false;
        public RequestCallback callback;

        PendingRequest(int msgId, byte[] data, int[] msgIds, RequestCallback callback) {
            this.msgId = msgId;
            this.data = data;
            this.msgIds = msgIds;
            this.callback = callback;
        }

        /**
         * A null msgIds array throws here, and dispatchToPending then drops the request.
         */
        boolean matches(int msgId) {
            for (int m : msgIds) {
                if (m == msgId) return true;
            }
            return false;
        }
    }

    /**
     * Ids start at 1 and grow with each registration; getNativeId returns 0 for an object that was
     * never registered or has been collected, since weak keys vanish with their objects.
     */
    private static class NativeObjectMap {
        static WeakHashMap<Object, Integer> objectIds = new WeakHashMap<>();
        static int nextId = 0;

        static int register(Object object) {
            synchronized (objectIds) {
                int nativeId = ++nextId;
                objectIds.put(object, nativeId);
                return nativeId;
            }
        }

        static int getNativeId(Object object) {
            synchronized (objectIds) {
                Integer id = objectIds.get(object);
                return id != null ? id.intValue() : 0;
            }
        }
    }

    // #endregion

    // #region Native Methods
    // The native library that carried the fds transport is not part of the project; these Java
    // bodies take its place. A frame is a 4-byte big-endian payload length, a 4-byte big-endian
    // msgId, then the payload (UTF-8 JSON, or the binary player points). The command stored by
    // setDataToNative goes out first, and its reply marks the connection as connected.
    private String agentIp = null;
    /**
     * Filled by setDataToNative and read by establishConnection, both on the executor thread.
     */
    private int agentPort = 0;
    private int loginCommand = 0;
    private byte[] loginData = null;
    /**
     * Null whenever no socket is open; runLoop and sendPackage then do nothing.
     */
    private SocketChannel channel = null;
    /**
     * Kept in write mode between runs; runLoop flips it to parse frames and compacts it back.
     */
    private ByteBuffer inBuffer = null;
    /**
     * Gates sendPackage and the recognition of the login reply; reset on every open and close.
     */
    private boolean loggedIn = false;

    private void create() {
        inBuffer = ByteBuffer.allocate(64 * 1024);
    }

    private void destory() {
        destoryConnection();
    }

    /**
     * Connects in blocking mode with a 3 s timeout, then switches to non-blocking so runLoop reads
     * never wait. The login frame is the first thing written, and any failure closes and reports
     * through dropConnection.
     */
    private void establishConnection() {
        try {
            channel = SocketChannel.open();
            channel.socket().setTcpNoDelay(true);
            channel.socket().connect(new InetSocketAddress(agentIp, agentPort), 3000);
            channel.configureBlocking(false);
            inBuffer.clear();
            loggedIn = false;
            sendPackage(loginCommand, loginData);
        } catch (Exception e) {
            dropConnection("fds connect to " + agentIp + ":" + agentPort + " failed: " + e.getMessage());
        }
    }

    /**
     * Repeat calls do nothing once channel is null.
     */
    private void destoryConnection() {
        loggedIn = false;
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            channel = null;
        }
    }

    /**
     * Each transport failure comes through here on the executor thread.
     */
    private void dropConnection(String message) {
        destoryConnection();
        broadcastConnectionError(message);
    }

    /**
     * Reads what has arrived and hands each complete frame on. The reply to the login command
     * makes the connection alive and connected; its ServerTime, when present, sets the server time.
     */
    private void runLoop() {
        if (channel == null) return;
        try {
            // A negative count means the peer closed the stream.
            if (channel.read(inBuffer) < 0) {
                dropConnection("fds connection closed by the server");
                return;
            }
        } catch (IOException e) {
            dropConnection("fds read failed: " + e.getMessage());
            return;
        }
        // A frame needs its 8 header bytes plus length payload bytes.
        inBuffer.flip();
        while (inBuffer.remaining() >= 8) {
            // Peeks at the length without moving the position, so an incomplete frame stays whole
            // for the next run.
            int length = inBuffer.getInt(inBuffer.position());
            if (inBuffer.remaining() < 8 + length) {
                // E.g. length 100,000 needs 100,008 bytes, more than the 65,536 capacity, so the
                // unread bytes move into a buffer of exactly that size. That buffer is left in
                // write mode for the next read, which is why the return skips compact.
                if (inBuffer.capacity() < 8 + length) {
                    ByteBuffer larger = ByteBuffer.allocate(8 + length);
                    larger.put(inBuffer);
                    inBuffer = larger;
                    return;
                }
                // Partial frame: stop and keep it for the next read.
                break;
            }
            inBuffer.getInt();
            int msgId = inBuffer.getInt();
            byte[] data = new byte[length];
            inBuffer.get(data);
            // Only the first login-msgId frame after opening counts as the login reply; later ones
            // are delivered like any other frame.
            if (!loggedIn && msgId == loginCommand) {
                loggedIn = true;
                alive = true;
                try {
                    // optLong gives 0 for a missing key, so a missing or non-positive ServerTime
                    // leaves the stored time unchanged.
                    long serverTime = new JSONObject(new String(data, StandardCharsets.UTF_8)).optLong("ServerTime");
                    if (serverTime > 0) updateServerTime(serverTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                broadcastConnected();
            } else {
                deliverMessage(msgId, data);
            }
        }
        // Moves unread bytes to the front and returns to write mode for the next read.
        inBuffer.compact();
    }

    /**
     * Until the login reply has come, only the login command goes out; the other messages are
     * dropped, and the queued request is sent again on connect.
     */
    private void sendPackage(int msgId, byte[] data) {
        if (channel == null || (!loggedIn && msgId != loginCommand)) return;
        int length = data == null ? 0 : data.length;
        // Header is payload length then msgId, both big-endian by ByteBuffer default; null data
        // yields an 8-byte frame.
        ByteBuffer frame = ByteBuffer.allocate(8 + length);
        frame.putInt(length).putInt(msgId);
        if (data != null) frame.put(data);
        frame.flip();
        try {
            while (frame.hasRemaining()) {
                // A non-blocking write can take 0 bytes while the socket buffer is full; the loop
                // sleeps 1 ms and retries until the whole frame is out, holding the executor
                // meanwhile.
                if (channel.write(frame) == 0) Thread.sleep(1);
            }
        } catch (Exception e) {
            dropConnection("fds send failed: " + e.getMessage());
        }
    }

    /**
     * The account (LoginKey), the server id (MemberID) and the TriDES fields are not used by the
     * Java transport; the fds login carries fdsInit.
     */
    private void setDataToNative(String account, int serverId, String gameSysId, String montageId, String agentIp, int agentPort, int command, String fdsInit) {
        this.agentIp = agentIp;
        this.agentPort = agentPort;
        this.loginCommand = command;
        this.loginData = fdsInit.getBytes(StandardCharsets.UTF_8);
    }
    // #endregion
}
