/*
 * Extends ChatSession with a live MultiUserChat. The constructor wires three listeners that turn
 * presence, subject and own-status changes into UiCallback calls; join and leave handle entry, and
 * the send methods push JSON bodies to the room and then record the message through the inherited
 * store. Two listener lists coexist: the inherited RoomListeners for message changes and
 * UiCallbacks for room state, and stopUpdates clears both. Media goes through ChatPictureSender,
 * whose callbacks rewrite the upload line by passing the sender's message tag as the old body.
 */
package app.group;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.DefaultUserStatusListener;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.Occupant;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.muc.SubjectUpdatedListener;

import app.chat.RoomStore;
import app.util.AppLogger;
import messages.MediaJson;
import messages.TempFileJson;
import sgt.o8app.R;
import sgt.o8app.main.ChatPictureSender;
import sgt.o8app.main.IMChatFrequencyManager;
import sgt.o8app.main.ShieldedWordFilter;
import sgt.o8app.message.ChatMessage;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;

/**
 * A multi-user chat room (XEP-0045) and its stored conversation. Messages sent to the room come
 * back from it under the own nickname; PacketProcessor drops that echo, so sendMessage adds the
 * message locally instead.
 */
public class ChatRoom extends ChatSession {
    private final Connection connection;
    private final MultiUserChat muc;
    /**
     * Copy-on-write so listener threads can iterate while screens register callbacks, without
     * locking.
     */
    private final List<UiCallback> uiCallbacks = new CopyOnWriteArrayList<UiCallback>();
    /**
     * Set only by join from the room info or by setPublic; false before either.
     */
    private boolean publicRoom = false;
    /**
     * Seeded from room_list in the constructor, then replaced by subject changes and, only while
     * still empty, by join.
     */
    private String subject = null;

    private final PacketListener participantListener = new PacketListener() {
        @Override
        public void processPacket(Packet packet) {
            Presence presence = (Presence) packet;
            // The nickname is the resource of the occupant's room address room@service/nick.
            String nickname = StringUtils.parseResource(presence.getFrom());
            Occupant occupant = muc.getOccupant(presence.getFrom());
            // The member's real jid is known only when the room reveals it; otherwise null is
            // passed on.
            String memberJid = (occupant == null || occupant.getJid() == null) ? null : StringUtils.parseBareAddress(occupant.getJid());
            int count = muc.getOccupantsCount();
            for (UiCallback callback : uiCallbacks) {
                callback.onMemberChanged(memberJid, nickname);
                callback.onCountChanged(count);
                // An available presence is an entry; any other type is reported as a status change
                // with the type's text.
                if (presence.isAvailable()) {
                    // jid here is the room's bare jid, the inherited field, not the member's.
                    callback.onMemberEntered(jid, nickname, presence.getFrom(), System.currentTimeMillis());
                } else {
                    callback.onMemberStatusChanged(presence.getFrom(), presence.getType().toString());
                }
            }
        }
    };

    private final SubjectUpdatedListener subjectListener = new SubjectUpdatedListener() {
        @Override
        public void subjectUpdated(String newSubject, String from) {
            // Null or empty subjects are ignored, so the last known name stays.
            if (newSubject != null && newSubject.length() > 0) {
                setSubject(newSubject);
            }
        }
    };

    /**
     * Kick, ban and loss of membership each end this user's place in the room and report it
     * closed; voice changes only update whether input is allowed.
     */
    private final DefaultUserStatusListener statusListener = new DefaultUserStatusListener() {
        @Override
        public void kicked(String actor, String reason) {
            closed();
        }

        @Override
        public void banned(String actor, String reason) {
            closed();
        }

        @Override
        public void membershipRevoked() {
            closed();
        }

        @Override
        public void voiceGranted() {
            inputChanged();
        }

        @Override
        public void voiceRevoked() {
            inputChanged();
        }
    };

    ChatRoom(Context context, Connection connection, String jid) {
        super(context, jid);
        this.connection = connection;
        // this.jid is already bare from the super constructor, so the MultiUserChat targets the
        // room itself.
        this.muc = new MultiUserChat(connection, this.jid);
        RoomStore.StoredRoom stored = RoomStore.getRoom(this.jid);
        if (stored != null) {
            subject = stored.subject;
        }
        // Listeners are added once per ChatRoom, and GroupApi keeps one ChatRoom per room jid, so
        // they are not stacked.
        muc.addParticipantListener(participantListener);
        muc.addSubjectUpdatedListener(subjectListener);
        muc.addUserStatusListener(statusListener);
    }

    /**
     * Enters the room under nickname. Room history is not requested: the app keeps its own.
     * Returns 1 on success (also when already in the room), else the XMPP error code, or 408 when
     * the room did not answer.
     */
    int join(String nickname, String password) {
        if (muc.isJoined()) {
            return 1;
        }
        DiscussionHistory history = new DiscussionHistory();
        // Zero stanzas asks the room to replay no history on entry, so stored messages are not
        // shown twice.
        history.setMaxStanzas(0);
        try {
            // Blocks for up to the packet reply timeout.
            muc.join(nickname, password, history, SmackConfiguration.getPacketReplyTimeout());
        } catch (XMPPException e) {
            AppLogger.warn("join room " + jid + " fail: " + e.toString());
            // A null XMPPError means no error stanza came back, which is reported as a timeout,
            // 408.
            return e.getXMPPError() == null ? 408 : e.getXMPPError().getCode();
        }
        try {
            // Room info is best effort: a failure leaves publicRoom and subject as they were and
            // join still returns 1.
            RoomInfo info = MultiUserChat.getRoomInfo(connection, jid);
            // Public means neither password-protected nor members-only; an open room gives true, a
            // password room false.
            publicRoom = !info.isPasswordProtected() && !info.isMembersOnly();
            // A subject from room_list or a subject change wins over the one in the room info.
            if (subject == null || subject.length() == 0) {
                subject = info.getSubject();
            }
        } catch (XMPPException e) {
            AppLogger.warn("room info " + jid + " unavailable: " + e.toString());
        }
        // Tells the screens whether they may send now that the user's role in the room is known.
        inputChanged();
        return 1;
    }

    boolean isJoined() {
        return muc.isJoined();
    }

    /**
     * Nothing is sent once the connection is gone; the server has then dropped the occupant.
     */
    void leave() {
        if (muc.isJoined() && connection.isConnected()) {
            muc.leave();
        }
    }

    void changeNickname(String nickname) throws XMPPException {
        // When not joined nothing is sent and no exception is thrown.
        if (muc.isJoined()) {
            muc.changeNickname(nickname);
        }
    }

    /**
     * Kicks the occupant and removes the member from the room's member list.
     */
    void removeMember(String memberJid, String nickname) throws XMPPException {
        // The kick is sent only when someone is present under that nickname; the membership revoke
        // is sent either way and its failure reaches the caller.
        if (muc.getOccupant(jid + "/" + nickname) != null) {
            muc.kickParticipant(nickname, null);
        }
        muc.revokeMembership(memberJid);
    }

    /**
     * Sends one message. A text is masked by the shielded-word filter first. When this room was
     * spoken in less than the configured interval ago, nothing is sent and a system line tells so.
     */
    public void sendMessage(ChatMessage message) {
        String publicJid = ModelHelper.getString(GlobalModel.XmppKeys.publicJid);
        // Public and group chat have separate frequency limits, chosen by comparing the room to
        // the configured public jid.
        IMChatFrequencyManager.IMType imType = jid.equals(publicJid) ? IMChatFrequencyManager.IMType.PUBLIC
                : IMChatFrequencyManager.IMType.GROUP;
        // Only own speech is rate-limited; the notice goes to listeners directly, so it is shown
        // but not stored in chat_history.
        if (message.getType() == ChatMessage.ChatType.MY_SPEAK
                && IMChatFrequencyManager.getInstance().isFrequencyLimited(imType, jid)) {
            ChatMessage notice = new ChatMessage("", ModelHelper.getContactEmail(),
                    context.getString(R.string.realTime_channel_speak_too_much),
                    ChatMessage.ChatType.SYSTEM, ChatMessage.ChatStyle.TEXT);
            for (RoomListener listener : listeners) {
                listener.onMessageReceived(notice);
            }
            return;
        }
        if (message.getStyle() == ChatMessage.ChatStyle.TEXT) {
            ChatMessage filtered = ShieldedWordFilter.filterMessage(message);
            // A text masked to nothing comes back as a new system line, shown here and not sent.
            if (filtered != message) {
                for (RoomListener listener : listeners) {
                    listener.onMessageReceived(filtered);
                }
                return;
            }
        }
        Message packet = muc.createMessage();
        // The whole ChatMessage travels as JSON in the body, which receivers parse back with new
        // ChatMessage(packet).
        packet.setBody(message.toJson());
        try {
            muc.sendMessage(packet);
        } catch (XMPPException | IllegalStateException e) {
            AppLogger.warn("send message to " + jid + " fail: " + e.toString());
            return;
        }
        // Counted only after a successful send, so a failed send does not start the interval.
        IMChatFrequencyManager.getInstance().recordSent(jid);
        // Stored locally because the room's echo is dropped; addMessage never counts it unread.
        addMessage(message);
    }

    /**
     * Sends a picture (duration -1) or a voice note (duration in seconds). An upload line shows at
     * once; when the upload is done it becomes the media message and the message goes out.
     */
    public void sendMedia(String path, String smallPath, String style, long duration) {
        TempFileJson.TempFileInfo info = new TempFileJson.TempFileInfo();
        // State 0 starts a fresh upload; contentSize carries the voice duration, or -1 for a
        // picture.
        info.state = 0;
        info.tempFilePath = path;
        info.tempSmallFilePath = smallPath;
        info.contentSize = duration;
        info.style = style;
        // The upload line's body is the info's JSON text, and later updates pass the sender's
        // message tag as the body to replace.
        addMessage(new ChatMessage(ModelHelper.getContactEmail(), jid, info.toString(),
                ChatMessage.ChatType.MY_SPEAK, ChatMessage.ChatStyle.UPLOAD_PROGRESS));
        upload(info);
    }

    /**
     * Uploads again the media of a failed upload line; data is its TempFileJson body after the
     * caller has set the state back to 0 or 1.
     */
    public void updateMessageData(String data) {
        // A body that does not parse gives null and nothing is uploaded again.
        TempFileJson.TempFileInfo info = TempFileJson.fromJson(data);
        if (info != null) {
            upload(info);
        }
    }

    private void upload(final TempFileJson.TempFileInfo info) {
        // Read once before the upload, so the finished message carries the sender jid of that
        // moment.
        final String myJid = ModelHelper.getContactEmail();
        final String style = info.style;
        ChatPictureSender sender = new ChatPictureSender(info, ChatMessage.parseStyle(style));
        sender.setListener(new ChatPictureSender.SendListener() {
            @Override
            public void onText(ChatMessage.ChatStyle _style, String _messageTag, int _progress) {
            }

            @Override
            public void onPictureReady(ChatMessage.ChatStyle _style, String _messageTag, String _url,
                                       String _pendingUrl, long _time) {
                String body = MediaJson.toJson(_url, _pendingUrl, _time, false);
                Message packet = muc.createMessage();
                // The media body is wrapped in a ChatMessage JSON like a text, with the upload's
                // style, picture or voice.
                packet.setBody(new ChatMessage(myJid, jid, body, ChatMessage.ChatType.MY_SPEAK, _style).toJson());
                try {
                    muc.sendMessage(packet);
                } catch (XMPPException | IllegalStateException e) {
                    AppLogger.warn("send media to " + jid + " fail: " + e.toString());
                    // State 3 marks the line failed so it can be retried through
                    // updateMessageData; the line keeps its UPLOAD_PROGRESS style.
                    info.state = 3;
                    updateMessage(myJid, ChatMessage.ChatType.MY_SPEAK.toString(),
                            ChatMessage.ChatStyle.UPLOAD_PROGRESS.toString(), _messageTag, info.toString());
                    return;
                }
                // Success rewrites the upload line in place into the media message, so no second
                // line is added.
                updateMessage(myJid, ChatMessage.ChatType.MY_SPEAK.toString(), style, _messageTag, body);
                for (UiCallback callback : uiCallbacks) {
                    callback.onSent(style, jid, body, _time);
                }
            }

            @Override
            public void onError(ChatMessage.ChatStyle _style, String _messageTag, int _state, String _pendingUrl) {
                // 3 = nothing uploaded yet, 4 = the small picture is already up at tempFileUrl.
                info.state = _state == 1 ? 4 : 3;
                info.tempFileUrl = _pendingUrl;
                updateMessage(myJid, ChatMessage.ChatType.MY_SPEAK.toString(),
                        ChatMessage.ChatStyle.UPLOAD_PROGRESS.toString(), _messageTag, info.toString());
            }
        });
        // send starts the upload; the listener methods above run when it reports back.
        sender.send();
    }

    /**
     * items are "jid/nickname" entries; reason travels with each invitation.
     */
    public void sendInvites(List<String> items, String reason) {
        for (String item : items) {
            // The resource is stripped, so an entry a@h/Nick invites a@h.
            muc.invite(StringUtils.parseBareAddress(item), reason);
        }
    }

    public boolean isPublic() {
        return publicRoom;
    }

    /**
     * Changes only the local flag; nothing is sent to the room.
     */
    public void setPublic(boolean isPublic) {
        publicRoom = isPublic;
    }

    public boolean isOwner() {
        // Looks up this user by room jid plus current nickname; not being in the room gives null
        // and so false.
        Occupant me = muc.getOccupant(jid + "/" + muc.getNickname());
        return me != null && "owner".equals(me.getAffiliation());
    }

    /**
     * Bare jids of the room's owners and members, plus occupants whose jid the room shows. Lists
     * the room refuses to give are skipped.
     */
    public List<String> fetchMembers() {
        List<String> members = new ArrayList<String>();
        // Owners and members go into one list; a refused query just leaves its part out.
        List<Affiliate> affiliates = new ArrayList<Affiliate>();
        try {
            affiliates.addAll(muc.getOwners());
        } catch (XMPPException e) {
            AppLogger.debug("owner list of " + jid + ": " + e.toString());
        }
        try {
            affiliates.addAll(muc.getMembers());
        } catch (XMPPException e) {
            AppLogger.debug("member list of " + jid + ": " + e.toString());
        }
        for (Affiliate affiliate : affiliates) {
            String member = StringUtils.parseBareAddress(affiliate.getJid());
            // contains keeps the list free of duplicates in first-seen order, owners first; being
            // a linear search, the cost grows with the square of the member count.
            if (!members.contains(member)) {
                members.add(member);
            }
        }
        // Occupants add people who are in the room but not affiliated, but only where the room
        // shows real jids; in an anonymous room getJid is null and they are skipped.
        for (Iterator<String> it = muc.getOccupants(); it.hasNext(); ) {
            Occupant occupant = muc.getOccupant(it.next());
            if (occupant != null && occupant.getJid() != null) {
                String member = StringUtils.parseBareAddress(occupant.getJid());
                if (!members.contains(member)) {
                    members.add(member);
                }
            }
        }
        return members;
    }

    /**
     * Joined, and not a visitor in a moderated room.
     */
    public boolean canSend() {
        if (!muc.isJoined()) {
            return false;
        }
        Occupant me = muc.getOccupant(jid + "/" + muc.getNickname());
        // While the own occupant is not found yet sending is allowed; only the visitor role blocks
        // it.
        return me == null || !"visitor".equals(me.getRole());
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
        // room_list is written only for a room already stored there; the subject still changes in
        // memory and on screens.
        if (RoomStore.roomExists(jid)) {
            RoomStore.setSubject(jid, subject);
        }
        for (UiCallback callback : uiCallbacks) {
            callback.onSubjectChanged(subject);
        }
    }

    public void registerUiCallback(UiCallback callback) {
        // A callback registered twice is kept once, so it is not called twice per event.
        if (!uiCallbacks.contains(callback)) {
            uiCallbacks.add(callback);
        }
    }

    @Override
    public void stopUpdates() {
        // Clears the room's callbacks as well as the inherited listeners; the room stays joined.
        super.stopUpdates();
        uiCallbacks.clear();
    }

    /**
     * The connection went up (1) or down (0).
     */
    void connectionChanged(int state) {
        for (UiCallback callback : uiCallbacks) {
            callback.onConnectionStateChanged(state);
            // Only state 1 counts as online; any other value is offline.
            callback.onOnlineChanged(state == 1);
        }
        // Input is checked again after every connection change.
        inputChanged();
    }

    @Override
    protected String getDefaultSubject() {
        return subject != null && subject.length() > 0 ? subject : super.getDefaultSubject();
    }

    private void inputChanged() {
        // Computed once and given to every callback, so all screens see the same value.
        boolean enabled = canSend();
        for (UiCallback callback : uiCallbacks) {
            callback.onInputEnabledChanged(enabled);
        }
    }

    private void closed() {
        for (UiCallback callback : uiCallbacks) {
            // Callbacks get the current subject so a screen can name the room; input is then
            // checked again with canSend.
            callback.onRoomClosed(subject);
        }
        inputChanged();
    }
}
