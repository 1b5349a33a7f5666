package app.group;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sgt.o8app.xmpp.chat.Contact;

/**
 * The one-to-one conversations of the signed-in user, by the contact's bare jid.
 */
public class ChatManagerApi {
    private final Context context;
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
     * open one is returned as it is.
     */
    public synchronized ChatSession createSession(Contact contact) {
        ChatSession session = sessions.get(contact.getBareJid());
        if (session == null) {
            session = new ChatSession(context, contact.getBareJid());
            sessions.put(contact.getBareJid(), session);
            session.takeOfflineMessages();
        }
        return session;
    }

    /**
     * Forgets the conversation; its stored history stays.
     */
    public void removeSession(String jid) {
        ChatSession session = sessions.remove(jid);
        if (session != null) {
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
}
