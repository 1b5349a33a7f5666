/*
 * Pulls XMPP offline messages from the server into one static list and hands them out later.
 * fetchOfflineMessages fills the list and deletes the server copies. dispatchOfflineMessages opens
 * a room or chat session for each distinct sender but leaves the messages in place.
 * takeOfflineMessages removes and returns one sender's messages. The other two methods find
 * nothing to act on until a fetch has run.
 */
package app.xmpp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.packet.MUCUser;

import app.group.ChatManagerApi;
import app.group.GroupApi;
import app.util.AppLogger;
import sgt.o8app.message.ChatMessage;
import sgt.o8app.xmpp.chat.Contact;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class OfflineMessages {
    /**
     * Shared by all three methods. A copy-on-write list lets iteration run over a snapshot while
     * other threads add or remove.
     */
    private static CopyOnWriteArrayList<Message> offlineMessages = new CopyOnWriteArrayList<Message>();

    public static void dispatchOfflineMessages() {
        String strPreCreateRoomList = ModelHelper.getString(GlobalModel.CacheKeys.precreatedRoomList);
        // The cached value is a comma-separated list of bare room addresses. A room named here is
        // joined; any other room is only looked up.
        ArrayList<String> arrayPreCreateRoomList = new ArrayList<String>(Arrays.asList(strPreCreateRoomList.split(",")));

        List<String> processedJid = new ArrayList<String>();

        for (Iterator<Message> it = offlineMessages.iterator(); it.hasNext();) {
            Message message = it.next();
            String targetJid = StringUtils.parseBareAddress(message.getFrom());

            // Deduplication is keyed on the full sender address, including the resource, while
            // rooms and contacts are built from the bare address.
            if (!processedJid.contains(message.getFrom())) {
                // Senders on the configured user service domain are treated as group rooms. All
                // other senders get a one-to-one chat session.
                if (StringUtils.parseServer(message.getFrom()).equals(ModelHelper.getString(GlobalModel.XmppKeys.userService))) {
                    GroupApi roomManager = XmppFacade.getInstance().getRoomManager();

                    if (arrayPreCreateRoomList.contains(targetJid)) {
                        roomManager.joinRoom(targetJid, null);
                    } else {
                        roomManager.getRoom(targetJid);
                    }
                } else {
                    ChatManagerApi chat = XmppFacade.getInstance().getChatManager();
                    Contact contact = new Contact(targetJid);
                    chat.createSession(contact);
                }

                // Messages stay in the list here; only takeOfflineMessages removes them.
                processedJid.add(message.getFrom());
            }
        }
    }

    public static void fetchOfflineMessages(XMPPConnection xmppConnection) throws XMPPException {
        AppLogger.trace("Begin retrieval of offline messages from server");
        OfflineMessageManager offlinemm = new OfflineMessageManager(xmppConnection);

        // Without flexible offline retrieval support, the method returns without reading or
        // deleting anything.
        if (!offlinemm.supportsFlexibleRetrieval()) {
            return;
        }

        int iCount = offlinemm.getMessageCount();
        AppLogger.trace("offline message count: " + iCount);

        if (iCount > 0) {
            Iterator<Message> it = offlinemm.getMessages();

            if (!it.hasNext()) {
                AppLogger.debug("No offline messages found on server");
            }

            while (it.hasNext()) {
                Message message = it.next();

                AppLogger.debug("Retrieved offline message from " + message.getFrom() + " with content: " + message.getBody());

                String sender = StringUtils.parseBareAddress(message.getFrom());
                // Messages from the system account are not stored, yet the deleteMessages call
                // below still removes them from the server.
                if (sender.equals(ModelHelper.getString(GlobalModel.XmppKeys.systemJid))) {
                    continue;
                }

                PacketExtension packetExtension = message.getExtension("x", "http://jabber.org/protocol/muc#user");
                if (packetExtension instanceof MUCUser) {
                    MUCUser mucUser = (MUCUser) packetExtension;
                    MUCUser.Invite invite = mucUser.getInvite();

                    // For an invitation, the body is replaced with the JSON of a SYSTEM/TEXT
                    // ChatMessage whose text is the invite reason.
                    if (invite != null) {
                        ChatMessage chatMessage = new ChatMessage(message.getFrom(), message.getTo(), invite.getReason(),
                                ChatMessage.ChatType.SYSTEM, ChatMessage.ChatStyle.TEXT);
                        message.setBody(chatMessage.toJson());
                    }
                }

                offlineMessages.add(message);
            }

            // Runs only after the whole iterator has been consumed. If an exception escapes the
            // loop, nothing is deleted and the messages stay on the server.
            offlinemm.deleteMessages();
        }

        AppLogger.trace("End of retrieval of offline messages from server");
    }

    public static List<Message> takeOfflineMessages(String jid) {
        AppLogger.debug("take offline message for jid: " + jid);

        List<Message> messages = new ArrayList<Message>();

        // Matches on the bare sender address, so messages from every resource of that jid are
        // taken together.
        for (Iterator<Message> it = offlineMessages.iterator(); it.hasNext();) {
            Message message = it.next();
            String from = message.getFrom();
            String targetJid = StringUtils.parseBareAddress(from);

            if (targetJid.equals(jid)) {
                messages.add(message);
            }
        }

        // Removal happens in a second pass. remove(Object) drops the first equal element. The
        // returned list keeps arrival order and is empty when nothing matches.
        for (Message message : messages) {
            offlineMessages.remove(message);
        }

        AppLogger.debug("take offline message count: " + messages.size());
        return messages;
    }
}
