/*
 * Runs a one-to-one chat page on top of a ChatSession. onInitialize reads the extras and builds
 * the list and the send button. onResumed obtains or creates the session, registers
 * messageListener, copies the session's messages into the list the adapter reads, and marks the
 * session active; onPaused undoes this and drops the session. A sent text passes the frequency
 * limit, the shielded-word filter and XmppFacade before it is added to the session.
 * messageListener receives new, edited and reloaded messages and applies them to the list on the
 * main looper.
 */
package sgt.o8app.ui.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import app.group.ChatManagerApi;
import app.group.ChatSession;
import app.group.RoomListener;
import app.util.CommonUtils;
import app.xmpp.XmppFacade;
import sgt.o8app.R;
import sgt.o8app.main.IMChatFrequencyManager;
import sgt.o8app.main.ImageLoader;
import sgt.o8app.main.ShieldedWordFilter;
import sgt.o8app.message.ChatMessage;
import sgt.o8app.xmpp.chat.Contact;
import sgt.utils.website.model.ModelHelper;

/**
 * The one-to-one chat with one contact: a member, customer service or a service account. It shows
 * the conversation's stored messages and new ones as they arrive, and sends text. The extras are
 * "jid" (the contact's bare jid), "subject" (the title) and "avatar_url" (the contact's avatar).
 * The title bar's right button opens ChatOptionActivity for the conversation, which comes back
 * here with the same extras.
 */
public class ChatActivity extends BaseActivity {

    /**
     * Serves as the key for the session, the recipient of sends and the key for the private chat
     * frequency limit.
     */
    private String jid = null;
    private String subject = null;
    private String avatarUrl = null;

    /**
     * Non-null only between onResumed and onPaused.
     */
    private ChatSession session = null;
    /**
     * The adapter's data; it is changed only on the main thread.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    /**
     * Posts messageListener calls onto the main thread, where the list and the adapter may be
     * touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ListView messageList = null;
    private EditText inputEdit = null;
    private MessageAdapter messageAdapter = null;

    @Override
    protected String getPageName() {
        return getClass().getName();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onInitialize() {
        jid = getIntent().getStringExtra("jid");
        subject = getIntent().getStringExtra("subject");
        avatarUrl = getIntent().getStringExtra("avatar_url");
        // The title and the options page take a string.
        if (subject == null) {
            subject = "";
        }

        setTitle(subject);
        setRightText(R.string.chat_option);
        setRightListener(clickListener);

        messageAdapter = new MessageAdapter();
        messageList = findViewById(R.id.chat_message_list);
        messageList.setAdapter(messageAdapter);
        inputEdit = findViewById(R.id.chat_input);
        Button sendButton = findViewById(R.id.chat_send);
        sendButton.setOnClickListener(clickListener);
    }

    /**
     * The conversation comes from the chat manager while XMPP is logged in; otherwise only its
     * stored history is shown. Messages arriving while the page shows are not counted unread.
     */
    @Override
    protected void onResumed() {
        trackScreen("chat_page");
        XmppFacade facade = XmppFacade.getInstance();
        // A missing facade or a missing chat manager both lead to the local session below.
        ChatManagerApi manager = facade == null ? null : facade.getChatManager();
        if (manager != null) {
            Contact contact = new Contact(jid);
            // An existing session for the contact is reused; a new one is created only when none
            // exists.
            session = manager.getSession(contact);
            if (session == null) {
                session = manager.createSession(contact);
            }
        } else {
            // Without a chat manager, a ChatSession built from this activity and the jid supplies
            // the stored history.
            session = new ChatSession(this, jid);
        }
        // Registered on every resume, because onPaused stops the session's updates and drops it.
        session.registerListener(messageListener);
        messages.clear();
        messages.addAll(session.getMessages());
        messageAdapter.notifyDataSetChanged();
        // markActive returns a row to scroll to; a negative value leaves the list where it is.
        int position = session.markActive(true);
        if (position >= 0) {
            messageList.setSelection(position);
        }
    }

    @Override
    protected void onPaused() {
        if (session != null) {
            session.markActive(false);
            session.stopUpdates();
            // With the field cleared, a history reload posted after the pause finds no session and
            // changes nothing.
            session = null;
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both buttons, told apart by view id.
            switch (v.getId()) {
                case R.id.chat_send:
                    sendText();
                    break;
                case R.id.title_bar_right:
                    // Only the options button is guarded against rapid clicks; sends are limited
                    // by IMChatFrequencyManager instead.
                    if (!CommonUtils.isRapidClick()) {
                        openOptions();
                    }
                    break;
            }
        }
    };

    /**
     * Text made only of spaces is refused. A text sent again sooner than the private chat interval
     * allows, or masked to nothing by the shielded-word filter, is not sent; a system line tells
     * why.
     */
    private void sendText() {
        String text = inputEdit.getText().toString();
        if (CommonUtils.isBlank(text)) {
            Toast.makeText(this, getString(R.string.toast_invalid_comment), Toast.LENGTH_SHORT).show();
            return;
        }
        if (IMChatFrequencyManager.getInstance().isFrequencyLimited(IMChatFrequencyManager.IMType.PRIVATE, jid)) {
            // The notice goes only into this page's list as a SYSTEM line; it is neither stored in
            // the session nor sent.
            addMessage(new ChatMessage("", ModelHelper.getContactEmail(), getString(R.string.realTime_channel_speak_too_much),
                    ChatMessage.ChatType.SYSTEM, ChatMessage.ChatStyle.TEXT));
            return;
        }
        ChatMessage message = new ChatMessage(ModelHelper.getContactEmail(), jid, text,
                ChatMessage.ChatType.MY_SPEAK, ChatMessage.ChatStyle.TEXT);
        ChatMessage filtered = ShieldedWordFilter.filterMessage(message);
        // The check is by identity: any object other than the original means the filter changed
        // the message, and that version is only shown here, never sent.
        if (filtered != message) {
            addMessage(filtered);
            return;
        }
        XmppFacade facade = XmppFacade.getInstance();
        // When there is no facade or sendMessage returns false, the input keeps its text for a
        // retry, and the attempt does not count toward the frequency limit.
        if (facade == null || !facade.sendMessage(jid, message.toJson())) {
            Toast.makeText(this, getString(R.string.error_get_ci_cr), Toast.LENGTH_SHORT).show();
            return;
        }
        IMChatFrequencyManager.getInstance().recordSent(jid);
        // The input is cleared only after a successful send that was recorded for the frequency
        // limit.
        inputEdit.setText("");
        // The session stores it and hands it back through messageListener.
        session.addMessage(message);
    }

    private void openOptions() {
        Intent intent = new Intent(this, ChatOptionActivity.class);
        intent.putExtra("from_page", 1);
        intent.putExtra("from_jid", jid);
        intent.putExtra("subject", subject);
        // the two in this chat; the options page hands them on when a room is made from here
        intent.putExtra("jid_in_room", new String[] { ModelHelper.getContactEmail(), jid });
        startActivity(intent);
        // Finishing the page runs onPaused, which releases the session.
        finish();
    }

    private void addMessage(ChatMessage message) {
        messages.add(message);
        messageAdapter.notifyDataSetChanged();
        // Scrolls to the newest row after each addition.
        messageList.setSelection(messages.size() - 1);
    }

    /**
     * Calls come from the XMPP threads, so the list is changed on the main looper.
     */
    private final RoomListener messageListener = new RoomListener() {
        @Override
        public void onMessageReceived(final ChatMessage message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    addMessage(message);
                }
            });
        }

        @Override
        public void onMessageUpdated(String jid, String style, String oldBody, String newBody) {
            // An edited message triggers a full reload from the session instead of an update to
            // one row.
            onHistoryReloaded();
        }

        @Override
        public void onHistoryReloaded() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A post that runs after onPaused finds no session and leaves the list
                    // unchanged.
                    if (session != null) {
                        messages.clear();
                        messages.addAll(session.getMessages());
                        messageAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    /**
     * Own messages on the right, the contact's on the left under its avatar and name, system
     * lines centred. Media messages show the chat list's word for their style.
     */
    private class MessageAdapter extends BaseAdapter {
        private final LayoutInflater inflater = LayoutInflater.from(ChatActivity.this);

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Every branch below sets the gravity and both visibilities, so a recycled row
                // carries nothing over from its previous message.
                convertView = inflater.inflate(R.layout.chat_message_row, parent, false);
            }
            ChatMessage message = messages.get(position);
            LinearLayout row = (LinearLayout) convertView;
            ImageView avatarView = convertView.findViewById(R.id.chat_row_avatar);
            TextView nameView = convertView.findViewById(R.id.chat_row_name);
            TextView bodyView = convertView.findViewById(R.id.chat_row_body);
            TextView timeView = convertView.findViewById(R.id.chat_row_time);

            // The message's style picks a format string, and the body is passed to it as the
            // argument.
            bodyView.setText(getString(ChatMessage.ChatStyleWord.resIdFor(message.getStyle()), message.getBody()));
            // Shows month/day and 24-hour time from the message's timestamp.
            timeView.setText(DateFormat.format("MM/dd HH:mm", message.getTimestamp()));
            switch (message.getType()) {
                case SYSTEM:
                case COMPOSITE:
                    // COMPOSITE messages are centred without avatar or name, the same as system
                    // lines.
                    row.setGravity(Gravity.CENTER_HORIZONTAL);
                    avatarView.setVisibility(View.GONE);
                    nameView.setVisibility(View.GONE);
                    break;
                case MY_SPEAK:
                    row.setGravity(Gravity.END);
                    avatarView.setVisibility(View.GONE);
                    nameView.setVisibility(View.GONE);
                    break;
                default:
                    row.setGravity(Gravity.START);
                    avatarView.setVisibility(View.VISIBLE);
                    // Every incoming row shows the avatar_url extra, with ic_avatar_m passed for
                    // both drawable arguments, and the subject as the sender's name.
                    ImageLoader.loadImage(avatarUrl, avatarView, 0, 0, 0, 1, R.drawable.ic_avatar_m, R.drawable.ic_avatar_m);
                    nameView.setVisibility(View.VISIBLE);
                    nameView.setText(subject);
                    break;
            }
            return convertView;
        }
    }
}
