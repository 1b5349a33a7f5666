/*
 * Makes ChatRoom objects on demand and keeps one per bare room jid, so every caller shares the
 * same room and its listeners. getRoom only builds the object; joinRoom enters it and blocks,
 * removeMember posts its work to the handler, and leaveRoom or leaveAll exit and forget rooms.
 * Connection changes and memory release are passed on to every known room.
 */
package app.group;

import android.content.Context;
import android.os.Handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;

import app.chat.RoomStore;
import app.util.AppLogger;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/**
 * The rooms of one XMPP connection, by bare room jid. Rooms are entered under the profile
 * nickname.
 */
public class GroupApi {
    private final Context context;
    private final Connection connection;
    /**
     * Runs network work that callers start from the main thread.
     */
    private final Handler handler;
    private final Map<String, ChatRoom> rooms = new ConcurrentHashMap<String, ChatRoom>();

    public GroupApi(Context context, Connection connection, Handler handler) {
        this.context = context;
        this.connection = connection;
        this.handler = handler;
    }

    /**
     * The room with this jid, made on first use with its stored history and offline messages, but
     * not entered; see joinRoom. Null while the connection is not logged in.
     */
    public synchronized ChatRoom getRoom(String jid) {
        // Full jids are reduced to the room's bare jid, so room@conf/nick and room@conf share one
        // entry.
        String roomJid = StringUtils.parseBareAddress(jid);
        ChatRoom room = rooms.get(roomJid);
        if (room == null) {
            // Checked only when creating, so a room made earlier is still returned after the
            // connection drops.
            if (!connection.isAuthenticated()) {
                return null;
            }
            room = new ChatRoom(context, connection, roomJid);
            rooms.put(roomJid, room);
            // Offline messages for the room are taken once, when it is made.
            room.takeOfflineMessages();
        }
        return room;
    }

    /**
     * Enters the room; a null password uses the one stored for the room. Blocks until the room
     * answers. Returns 1 on success or when already inside, else the XMPP error code (503: room
     * full or closed to this user), 408 on no answer and 0 without a connection.
     */
    public int joinRoom(String jid, String password) {
        ChatRoom room = getRoom(jid);
        if (room == null) {
            return 0;
        }
        if (password == null) {
            RoomStore.StoredRoom stored = RoomStore.getRoom(room.getJid());
            // An empty stored password counts as none, so null is passed on.
            if (stored != null && stored.password != null && stored.password.length() > 0) {
                password = stored.password;
            }
        }
        // Every room is entered under the profile nickname as it is at this call.
        return room.join(ModelHelper.getString(GlobalModel.ProfileKeys.nickname), password);
    }

    /**
     * Kicks the member out of the room and off its member list, in the background.
     */
    public void removeMember(final String roomJid, final String memberJid, final String nickname) {
        // Only a room already known here is acted on; an unknown jid is ignored without a log.
        final ChatRoom room = rooms.get(StringUtils.parseBareAddress(roomJid));
        if (room == null) {
            return;
        }
        // The kick and revoke wait on the server, so they run through the handler instead of on
        // the caller.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    room.removeMember(memberJid, nickname);
                } catch (XMPPException e) {
                    AppLogger.warn("remove " + memberJid + " from " + roomJid + " fail: " + e.toString());
                }
            }
        });
    }

    /**
     * Exits the room and forgets it; its stored history stays.
     */
    public void leaveRoom(String jid) {
        // Removed from the map first, so getRoom makes a fresh ChatRoom on its next call.
        ChatRoom room = rooms.remove(StringUtils.parseBareAddress(jid));
        if (room != null) {
            // leave sends nothing when not joined or offline; stopUpdates then drops the screens'
            // listeners.
            room.leave();
            room.stopUpdates();
        }
    }

    /**
     * Takes the new nickname in every room entered.
     */
    public void changeNickname(String nickname) {
        // A failure in one room is logged and the other rooms still change.
        for (ChatRoom room : rooms.values()) {
            try {
                room.changeNickname(nickname);
            } catch (XMPPException e) {
                AppLogger.warn("change nickname in " + room.getJid() + " fail: " + e.toString());
            }
        }
    }

    public void connectionChanged(int state) {
        for (ChatRoom room : rooms.values()) {
            room.connectionChanged(state);
        }
    }

    /**
     * Frees every room's in-memory messages.
     */
    public void releaseAll() {
        for (ChatRoom room : rooms.values()) {
            room.release();
        }
    }

    /**
     * Exits every room; used when the connection is closed.
     */
    public void leaveAll() {
        // The concurrent map's key set may be iterated while leaveRoom removes each entry.
        for (String jid : rooms.keySet()) {
            leaveRoom(jid);
        }
    }
}
