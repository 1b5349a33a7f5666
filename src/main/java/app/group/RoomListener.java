package app.group;

import sgt.o8app.message.ChatMessage;

/**
 * Message events of one conversation (a room or a one-to-one session). Calls come from the XMPP
 * threads, so implementations post view work to the main thread themselves.
 */
public interface RoomListener {
    /**
     * A message was added: received, or sent from this device (then from is the own bare jid).
     */
    void onMessageReceived(ChatMessage message);

    /**
     * The first message from jid whose body equals oldBody now has newBody and the given style.
     */
    void onMessageUpdated(String jid, String style, String oldBody, String newBody);

    /**
     * The conversation's messages were replaced; read them again with getMessages().
     */
    void onHistoryReloaded();
}
