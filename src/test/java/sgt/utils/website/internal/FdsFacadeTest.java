/*
 * Connects FdsFacade instances to the StandInWebsite's FDS port and records each connection event,
 * reply and pushed message as a string in one list that tests poll with StandInWebsite.await.
 * connect registers the listeners and queues request 102 before setData and connect, so a normal
 * login yields "connected" and then the queued reply. Tests also cover sending with a message
 * listener, disconnecting and reconnecting, a dropped facade being collected, and a refused login.
 */
package sgt.utils.website.internal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sgt.utils.website.StandInWebsite;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The FDS socket: login command 101 with the member id, then requests, replies and pushed messages. */
@RunWith(RobolectricTestRunner.class)
public class FdsFacadeTest {
    /**
     * Callbacks add from the facade's threads while the test thread polls; a copy-on-write list
     * can be read during those adds without ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private FdsFacade connect(StandIn.Member member, RequestCallback queued) {
        FdsFacade fds = new FdsFacade(false);
        fds.addConnectionListener(new FdsConnectionListener() {
            public void onConnected() { events.add("connected"); }
            public void onConnectionError(String message) { events.add("connection error"); }
        });
        // queued before the connection exists: it goes out once the login reply has come
        fds.sendRequest(102, "{}".getBytes(), new int[]{102}, queued);
        // Host and port point at the local FDS server; the two empty strings are passed as given.
        fds.setData(member.account, member.id, "", "", "127.0.0.1", StandInWebsite.server.fdsPort());
        fds.connect();
        return fds;
    }

    private RequestCallback callback() {
        return new RequestCallback() {
            public void onError(String message) { events.add("request error"); }
            public boolean handleResponse(int msgId, byte[] data) { events.add(msgId + " " + new String(data)); return true; }
            public boolean canHandle(int msgId, byte[] data) { return true; }
        };
    }

    @Test
    public void queuedRequestAndPushedMessageAreDelivered() throws Exception {
        StandInWebsite website = StandInWebsite.get();
        website.logIn("player01", "pass1234");
        FdsFacade fds = connect(StandInWebsite.server.member("player01"), callback());
        StandInWebsite.await(() -> events.size() >= 2);
        assertEquals("connected", events.get(0));
        // substring(4) drops the "102 " prefix, leaving the reply JSON, whose Point must be 10000.
        assertEquals(10000, new JSONObject(events.get(1).substring(4)).getDouble("Point"), 0);
        assertTrue(fds.isConnected());
        // The stored TIME_STAMP must exceed 1.6e12, so it was set from a millisecond clock value.
        assertTrue(Long.parseLong(ModelHelper.getString(GlobalModel.Website.TIME_STAMP)) > 1_600_000_000_000L);

        fds.addMessageListener(new int[]{140}, (msgId, data) -> events.add("message " + msgId + " " + new String(data)));
        fds.send(140, "{}".getBytes());
        StandInWebsite.await(() -> events.size() >= 3);
        // The message listener for 140 gets the server's body for that command.
        assertEquals("message 140 {\"FlashCommanderID\":1000}", events.get(2));
        fds.disconnect();
    }

    /** A disconnect leaves the facade not connected, and a connect at once after it logs in again. */
    @Test
    public void connectRightAfterDisconnectLogsInAgain() throws Exception {
        StandInWebsite website = StandInWebsite.get();
        website.logIn("player01", "pass1234");
        FdsFacade fds = connect(StandInWebsite.server.member("player01"), callback());
        StandInWebsite.await(() -> events.contains("connected"));
        fds.disconnect();
        assertFalse(fds.isConnected());
        fds.connect();
        // Two "connected" entries show the second connect logged in again.
        StandInWebsite.await(() -> events.stream().filter("connected"::equals).count() == 2);
        fds.disconnect();
    }

    /** A facade dropped without a disconnect can be collected, so its finalize shuts the executor down. */
    @Test
    public void droppedFacadeIsCollected() throws Exception {
        WeakReference<FdsFacade> dropped = new WeakReference<>(new FdsFacade(false));
        // Up to 50 rounds of gc with 100 ms sleeps, about five seconds, for the weak reference to
        // clear.
        for (int i = 0; i < 50 && dropped.get() != null; i++) {
            System.gc();
            Thread.sleep(100);
        }
        assertNull(dropped.get());
    }

    /** A member with no web session is refused: the connection listeners hear an error. */
    @Test
    public void refusedLoginReportsConnectionError() throws Exception {
        StandInWebsite.get();
        // A fresh account that never logged in through the website, so it has no web session.
        StandIn.Member stranger = StandInWebsite.server.addAccount("stranger" + System.nanoTime(), "pw", "x", 0);
        FdsFacade fds = connect(stranger, callback());
        StandInWebsite.await(() -> events.contains("connection error"));
        assertFalse(fds.isConnected());
    }
}
