package app.group;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;

import app.chat.ChatHistoryStore;
import app.chat.RoomStore;
import app.util.AppLogger;
import app.xmpp.OfflineMessages;
import messages.ReplaceTextJson;
import sgt.o8app.main.AppConfig;
import sgt.o8app.message.ChatMessage;

/**
 * One conversation, keyed by a bare jid: a contact, a service account or a room. Its messages live
 * in chat_history and its entry of the chat list in room_list; the in-memory list is loaded from
 * there on first use and dropped by release().
 */
public class ChatSession {
    protected final Context context;
    protected final String jid;
    protected final List<RoomListener> listeners = new CopyOnWriteArrayList<RoomListener>();
    /**
     * Null until getMessages() loads the stored history.
     */
    private List<ChatMessage> messages = null;
    /**
     * True while a screen shows this conversation; messages received then are not counted unread.
     */
    private volatile boolean active = false;

    public ChatSession(Context context, String jid) {
        this.context = context;
        this.jid = StringUtils.parseBareAddress(jid);
    }

    public String getJid() {
        return jid;
    }

    /**
     * Moves the offline messages fetched at login for this jid into the conversation. Called by
     * the manager that creates or hands out the conversation; each message is moved once.
     */
    void takeOfflineMessages() {
        for (Message packet : OfflineMessages.takeOfflineMessages(jid)) {
            try {
                receiveMessage(new ChatMessage(packet));
            } catch (JSONException e) {
                AppLogger.warn("drop unformatted offline message from " + packet.getFrom());
            }
        }
    }

    /**
     * A copy of the messages, oldest first.
     */
    public synchronized List<ChatMessage> getMessages() {
        if (messages == null) {
            messages = new ArrayList<ChatMessage>();
            for (ChatHistoryStore.StoredMessage row : ChatHistoryStore.loadMessages(jid)) {
                messages.add(new ChatMessage(row.fromJid, row.toJid, row.message,
                        ChatMessage.parseType(row.type), ChatMessage.parseStyle(row.style),
                        row.messageDate, row.messageId == null ? "" : row.messageId));
            }
        }
        return new ArrayList<ChatMessage>(messages);
    }

    /**
     * A message from the network. It is stored and counted unread unless a screen shows the
     * conversation. Commands (no body) are ignored here; see handleMessage.
     */
    public void receiveMessage(ChatMessage message) {
        if (message.getBody() == null) {
            return;
        }
        saveMessage(message, !active);
    }

    /**
     * A message made on this device (hints, confirmations, own messages). It is stored and shown
     * but never counted unread.
     */
    public void addMessage(ChatMessage message) {
        if (message.getBody() == null) {
            return;
        }
        saveMessage(message, false);
    }

    /**
     * Applies a server command to this conversation. Command 2304 replaces the text of the message
     * with the given msg_id.
     */
    public void handleMessage(ChatMessage command) {
        if (command.getCmdId() != 2304) {
            return;
        }
        ReplaceTextJson.ReplaceTextMessage replace = ReplaceTextJson.parse(command.getPayload());
        if (replace == null) {
            return;
        }
        for (ChatMessage message : getMessages()) {
            if (replace.msgId.equals(message.getMsgId())) {
                message.setBody(replace.replaceText);
                ChatHistoryStore.updateMessage(jid, replace.msgId, replace.replaceText);
                for (RoomListener listener : listeners) {
                    listener.onHistoryReloaded();
                }
                return;
            }
        }
    }

    /**
     * Rewrites the first message from jid whose body equals oldBody, in memory and in
     * chat_history, and tells the listeners. jid may be bare or full.
     */
    public void updateMessage(String from, String type, String style, String oldBody, String newBody) {
        synchronized (this) {
            if (messages != null) {
                for (ChatMessage message : messages) {
                    if ((from.equals(message.getFrom()) || from.equals(message.getFromBareAddress()))
                            && oldBody.equals(message.getBody())) {
                        message.setBody(newBody);
                        message.setType(ChatMessage.parseType(type));
                        message.setStyle(ChatMessage.parseStyle(style));
                        break;
                    }
                }
            }
        }
        ChatHistoryStore.updateMessage(jid, from, oldBody, newBody, type, style);
        for (RoomListener listener : listeners) {
            listener.onMessageUpdated(from, style, oldBody, newBody);
        }
    }

    public void registerListener(RoomListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * true when a screen starts showing the conversation: its unread count is cleared. Returns the
     * position in getMessages() of the first unread message, or of the last message when none is
     * unread, or -1 when there are none.
     */
    public int markActive(boolean active) {
        this.active = active;
        int count = getMessages().size();
        int unread = 0;
        RoomStore.StoredRoom room = RoomStore.getRoom(jid);
        if (room != null) {
            unread = room.unreadMessageCount;
        }
        if (unread > 0) {
            RoomStore.setUnreadMessageCount(jid, 0);
            context.sendBroadcast(new Intent(AppConfig.BroadcastActions.updateHint));
        }
        if (count == 0) {
            return -1;
        }
        return Math.max(0, count - Math.max(unread, 1));
    }

    /**
     * Drops every listener; the screen that registered them is going away.
     */
    public void stopUpdates() {
        listeners.clear();
    }

    /**
     * Frees the in-memory messages; getMessages() reads them from chat_history again.
     */
    public synchronized void release() {
        messages = null;
    }

    /**
     * Name shown in the chat list for a conversation first stored by a message.
     */
    protected String getDefaultSubject() {
        return StringUtils.parseName(jid);
    }

    private void saveMessage(ChatMessage message, boolean countUnread) {
        synchronized (this) {
            if (messages != null) {
                messages.add(message);
            }
        }
        ChatHistoryStore.insertMessage(jid, message.getFrom(), message.getTo(), message.getType().toString(),
                message.getStyle().toString(), message.getBody(), message.getTimestamp(), message.getMsgId());

        if (!RoomStore.roomExists(jid)) {
            RoomStore.saveRoom(jid, getDefaultSubject(), "", "");
        }
        String preview = context.getString(ChatMessage.ChatStyleWord.resIdFor(message.getStyle()), message.getBody());
        RoomStore.setLastMessage(jid, preview, message.getTimestamp());
        if (countUnread) {
            RoomStore.StoredRoom room = RoomStore.getRoom(jid);
            RoomStore.setUnreadMessageCount(jid, (room == null ? 0 : room.unreadMessageCount) + 1);
            context.sendBroadcast(new Intent(AppConfig.BroadcastActions.updateHint));
        }
        context.sendBroadcast(new Intent(AppConfig.BroadcastActions.updateRoomList));

        for (RoomListener listener : listeners) {
            listener.onMessageReceived(message);
        }
    }
}
