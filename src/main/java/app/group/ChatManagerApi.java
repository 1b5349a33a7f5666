/*
 * Keeps one ChatSession per bare jid in a concurrent map. processPacket, as a packet listener,
 * filters each incoming message and routes it through createSession, which both opens
 * conversations and moves offline messages into them. Screens call getSession to find an open
 * conversation without making one, removeSession to drop it and releaseAll to free memory while
 * the map stays.
 */
package app.group;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;

import app.util.AppLogger;
import sgt.o8app.message.ChatMessage;
import sgt.o8app.xmpp.chat.Contact;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/**
 * The one-to-one conversations of the signed-in user, by the contact's bare jid. As the listener
 * of chat messages it hands each one from a member or service account to its conversation; the
 * system jid's messages go through PacketProcessor.
 */
public class ChatManagerApi implements PacketListener {
    private final Context context;
    /**
     * ConcurrentHashMap lets the packet thread and the screens use it at once; createSession is
     * synchronized, so two of its callers never make two sessions for one jid.
     */
    private final Map<String, ChatSession> sessions = new ConcurrentHashMap<String, ChatSession>();

    public ChatManagerApi(Context context) {
        this.context = context;
    }

    /**
     * Null when no conversation with the contact was opened since login.
     */
    public ChatSession getSession(Contact contact) {
        return sessions.get(contact.getBareJid());
    }

    /**
     * Opens the conversation with the contact, with its stored history and offline messages; an
     * open one is returned with the offline messages fetched since it was opened (the fetch at
     * login ends after the screens may have opened it).
     */
    public synchronized ChatSession createSession(Contact contact) {
        ChatSession session = sessions.get(contact.getBareJid());
        if (session == null) {
            session = new ChatSession(context, contact.getBareJid());
            sessions.put(contact.getBareJid(), session);
        }
        session.takeOfflineMessages();
        return session;
    }

    /**
     * Forgets the conversation; its stored history stays.
     */
    public void removeSession(String jid) {
        ChatSession session = sessions.remove(jid);
        if (session != null) {
            // Clears the session's listeners so it stops notifying screens; its in-memory messages
            // are not released here.
            session.stopUpdates();
        }
    }

    /**
     * Frees every conversation's in-memory messages.
     */
    public void releaseAll() {
        for (ChatSession session : sessions.values()) {
            session.release();
        }
    }

    @Override
    public void processPacket(Packet packet) {
        // Any packet that is not a Message makes this cast throw ClassCastException.
        Message message = (Message) packet;
        // A null sender becomes the empty string, which the next check drops; otherwise the
        // resource is stripped, so user@host/phone becomes user@host and all of a contact's
        // devices share one conversation.
        String from = message.getFrom() == null ? "" : StringUtils.parseBareAddress(message.getFrom());
        // Bodyless packets, the system account's messages and messages carrying the XEP-0013
        // offline extension are all left out here.
        if (message.getBody() == null || from.length() == 0
                || from.equals(ModelHelper.getString(GlobalModel.XmppKeys.systemJid))
                || message.getExtension("offline", "http://jabber.org/protocol/offline") != null) {
            return;
        }
        try {
            // The session is made before the body is parsed, so a JSONException drops only this
            // message and the conversation still exists.
            createSession(new Contact(from)).receiveMessage(new ChatMessage(message));
        } catch (JSONException e) {
            AppLogger.warn("drop unformatted chat message from " + message.getFrom());
        }
    }
}
