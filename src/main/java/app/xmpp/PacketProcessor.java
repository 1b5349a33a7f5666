/*
 * Drains incoming XMPP message packets in batches and routes them to chat sessions, rooms or local
 * state. Listener threads call enqueue, which appends under a lock. Each run moves everything
 * pending into a private batch, skips packets with no sender or body, error packets and bodies
 * that are not valid ChatMessage JSON, then routes the rest. Packets from the system jid go to
 * dispatchChatMessage, which acts on the command id; qualifying group-chat packets are delivered
 * to a room. initialize must supply both managers before the first run.
 */
package app.xmpp;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;

import app.group.ChatManagerApi;
import app.group.ChatRoom;
import app.group.ChatSession;
import app.group.GroupApi;
import app.util.AppLogger;
import messages.FriendStatusJson;
import messages.MemberIgnoreJson;
import messages.NotifyJson;
import messages.ReplaceTextJson;
import messages.UserInfoJson;
import sgt.o8app.main.AppConfig;
import sgt.o8app.main.FriendForbiddenManager;
import sgt.o8app.message.ChatJson;
import sgt.o8app.message.ChatMessage;
import sgt.o8app.xmpp.chat.Contact;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

public class PacketProcessor implements Runnable {
    private final Context context;
    private ChatManagerApi chatManager = null;
    private GroupApi groupApi = null;
    /**
     * Filled by enqueue from other threads; its own monitor is the lock shared by enqueue and
     * transferPendingPackets.
     */
    private ArrayList<Packet> pendingPackets = new ArrayList<Packet>();
    /**
     * Read and written only inside run, so it needs no lock; it is cleared once a run's loop
     * finishes.
     */
    private ArrayList<Packet> batch = new ArrayList<Packet>();

    public PacketProcessor(Context context) {
        this.context = context;
    }

    private void dispatchChatMessage(ChatMessage chatMessage) {
        // Command id 0 carries a displayable message chosen by style; only CS_ADVERTISE and
        // TRANSFER_CONFIRM are acted on, and other styles are dropped. Any other id is a control
        // command, and unknown ids are ignored.
        if (chatMessage.getCmdId() == 0) {
            if (chatMessage.getStyle() == ChatMessage.ChatStyle.CS_ADVERTISE) {
                // Each path looks up the session and creates it if missing, so a contact with no
                // open session still receives the message.
                Contact contact = new Contact(ModelHelper.getCustomerServiceEmail());
                ChatSession chatSession = this.chatManager.getSession(contact);
                if (chatSession == null) {
                    chatSession = this.chatManager.createSession(contact);
                }
                chatSession.receiveMessage(chatMessage);
            } else if (chatMessage.getStyle() == ChatMessage.ChatStyle.TRANSFER_CONFIRM) {
                UserInfoJson.UserInfo userInfo = UserInfoJson.parse(chatMessage.getBody());

                Contact contact = new Contact(StringUtils.parseBareAddress(userInfo.jid));
                Intent intent = new Intent(AppConfig.BroadcastActions.transferNotification);
                // The serial must be numeric; otherwise Integer.parseInt throws
                // NumberFormatException before the broadcast and delivery.
                intent.putExtra("serial", Integer.parseInt(userInfo.serial));
                intent.putExtra("transfer_step", userInfo.step);
                context.sendBroadcast(intent);

                ChatSession chatSession = this.chatManager.getSession(contact);
                if (chatSession == null) {
                    chatSession = this.chatManager.createSession(contact);
                }
                chatSession.receiveMessage(chatMessage);
            }
        } else {
            switch (chatMessage.getCmdId()) {
                case 2301:
                    MemberIgnoreJson.MemberIgnoreInfo memberIgnoreInfo = MemberIgnoreJson.parse(chatMessage.getPayload());
                    // Applies only when the payload names the local member. Its ignore state is
                    // stored as voiceRevoke and a CHAT_STATE broadcast announces the change.
                    if (memberIgnoreInfo != null &&
                            memberIgnoreInfo.memberId == ModelHelper.getInt(GlobalModel.ProfileKeys.memberId)) {
                        AppLogger.debug("ignore state change to " + memberIgnoreInfo.ignoreState);
                        ModelHelper.setInt(GlobalModel.ProfileKeys.voiceRevoke, memberIgnoreInfo.ignoreState);
                        context.sendBroadcast(new Intent("android.intent.action.CHAT_STATE"));
                    }
                    break;
                case 2302:
                    FriendStatusJson.FriendStatus friendStatus = FriendStatusJson.parse(chatMessage.getPayload());
                    if (friendStatus != null) {
                        AppLogger.debug("receive friend forbidden state change [" + friendStatus.jid + ", " + friendStatus.state + "]");
                        // State 1 adds the jid to the forbidden set; any other state removes it.
                        if (friendStatus.state == 1) {
                            FriendForbiddenManager.addJid(friendStatus.jid);
                        } else {
                            FriendForbiddenManager.removeJid(friendStatus.jid);
                        }
                    }
                    break;
                case 2303:
                    String strBody = ChatJson.getBody(chatMessage.getPayload());

                    NotifyJson.NotifyMessage message = NotifyJson.fromJson(strBody);
                    String strBody1 = strBody;
                    // For itemId 1000042, the body is rebuilt through NotifyJson.toJson from the
                    // same type, title, msg and linkText, plus the drawable id and true. Other
                    // items keep the original body text.
                    if (message.itemId == 1000042) {
                        // 2131231166 is a drawable resource id
                        strBody1 = NotifyJson.toJson(message.type, message.title, message.msg, message.linkText, 2131231166, true);
                    }

                    // Type 2 sets treasureBoxCount to the fixed value 2 rather than incrementing
                    // it.
                    if (message.type == 2) {
                        ModelHelper.setInt(GlobalModel.ProfileKeys.treasureBoxCount, 2);
                    }

                    ChatMessage chatMessage2 = new ChatMessage(chatMessage.getFromBareAddress(),
                            chatMessage.getToBareAddress(), strBody1, chatMessage.getType(), chatMessage.getStyle());
                    chatMessage2.updateHeader(chatMessage.getPayload());

                    // Only GDS_MESSAGE notifications are delivered, to the gift-centre contact's
                    // session; for other styles this command only updates the state set above.
                    if (chatMessage2.getStyle() == ChatMessage.ChatStyle.GDS_MESSAGE) {
                        Contact contact = new Contact(ModelHelper.getGiftCenterEmail());
                        ChatSession chatSession = this.chatManager.getSession(contact);
                        if (chatSession == null) {
                            chatSession = this.chatManager.createSession(contact);
                        }
                        chatSession.receiveMessage(chatMessage2);
                    }
                    break;
                case 2304:
                    ReplaceTextJson.ReplaceTextMessage replaceTextMessage = ReplaceTextJson.parse(chatMessage.getPayload());
                    Contact contact = new Contact(StringUtils.parseBareAddress(replaceTextMessage.roomJid));
                    ChatSession chatSession = this.chatManager.getSession(contact);
                    if (chatSession == null) {
                        chatSession = this.chatManager.createSession(contact);
                    }
                    // Unlike the other paths, this one passes the original message to
                    // handleMessage on the session of the room jid named in the payload.
                    chatSession.handleMessage(chatMessage);
                    break;
                default:
                    break;
            }
        }
    }

    private void transferPendingPackets() {
        // The size check avoids taking the lock when nothing is pending. Items then move to batch
        // in one locked step, so enqueue can keep appending afterwards.
        if (pendingPackets.size() > 0) {
            synchronized (pendingPackets) {
                batch.addAll(pendingPackets);
                pendingPackets.clear();
            }
        }
    }

    public void enqueue(Packet packet) {
        synchronized (pendingPackets) {
            pendingPackets.add(packet);
        }
    }

    public void initialize(ChatManagerApi chat, GroupApi room) {
        this.chatManager = chat;
        this.groupApi = room;
    }

    @Override
    public void run() {
        if (chatManager == null || groupApi == null) {
            throw new java.lang.IllegalAccessError("xmpp processor has not been initialized.");
        }
        transferPendingPackets();

        for (final Packet p : batch) {
            // Every queued packet must be a Message; the cast throws ClassCastException otherwise.
            Message packet = (Message) p;

            AppLogger.info("xmpp packet processing: " + packet.getBody() + ", from " + packet.getFrom());

            if (packet.getFrom() == null || packet.getBody() == null) {
                continue;
            }

            if (packet.getType() == Message.Type.error) {
                XMPPError error = packet.getError();
                AppLogger.warn("xmpp packet processing error: " + error.toString());
                continue;
            }

            ChatMessage chatMessage;
            try {
                chatMessage = new ChatMessage(packet);
            } catch (JSONException e) {
                AppLogger.warn("receive an unformatted message, dropped");
                continue;
            }

            String jid = StringUtils.parseBareAddress(packet.getFrom());

            // Messages from the customer-service account are also logged with the member id and
            // the full XML; this does not change how they are routed.
            if (StringUtils.parseBareAddress(packet.getFrom()).equals(ModelHelper.getCustomerServiceEmail())) {
                AppLogger.debugAndSend("CS Message", "MemberID: " + ModelHelper.getInt(GlobalModel.ProfileKeys.memberId) +
                        " Message: " + packet.toXML());
            }

            // Otherwise a packet reaches a room only if all of these hold: it is group chat; it
            // has no offline extension; its server differs from the configured host; it was not
            // sent under the local nickname; and its room is not yet known or is the public room.
            // joinRoom comes last, so short-circuiting calls it only when every earlier test
            // passes, and delivery happens only when it returns 1.
            if (jid.equals(ModelHelper.getString(GlobalModel.XmppKeys.systemJid))) {
                dispatchChatMessage(chatMessage);
            } else if (packet.getType() == Message.Type.groupchat &&
                    packet.getExtension("offline", "http://jabber.org/protocol/offline") == null &&
                    !StringUtils.parseServer(jid).equals(ModelHelper.getString(GlobalModel.XmppKeys.host)) &&
                    !StringUtils.parseResource(packet.getFrom()).equals(ModelHelper.getString(GlobalModel.ProfileKeys.nickname)) &&
                    (!XmppFacade.getInstance().hasRoom(jid) || ModelHelper.getString(GlobalModel.XmppKeys.publicJid).equals(jid)) &&
                    groupApi.joinRoom(jid, null) == 1) {
                ChatRoom chatRoom = groupApi.getRoom(jid);
                if (chatRoom != null) {
                    chatRoom.receiveMessage(chatMessage);
                } else {
                    AppLogger.error("create muc adapter with jid: " + jid + " fail.");
                }
            }
        }

        // Each packet is handled once. Packets enqueued during this run wait in pendingPackets for
        // the next run.
        batch.clear();
    }
}
