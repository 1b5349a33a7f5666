package sgt.o8app.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


import sgt.o8app.R;
import sgt.o8app.message.ChatMessage;
import sgt.o8app.ui.AppRun;
import sgt.o8app.xmpp.XmppManager;
import sgt.utils.website.model.GlobalModel;
import standin.StandIn;

import static org.junit.Assert.assertEquals;

/**
 * The one-to-one chat (ChatActivity) with another member: what the member sends shows, and what is
 * typed reaches the member; what was sent while the account was away is fetched at login
 * (OfflineMessages, XEP-0013) and shows in the chat.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatActivityTest {
    private XMPPConnection other;

    @After
    public void tearDown() {
        if (other != null) other.disconnect();
    }

    @Test
    public void membersTalkOneToOne() throws Exception {
        StandIn server = AppRun.standIn();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(GlobalModel.XmppKeys.port.text, server.chat.port()).commit();
        StandIn.Member one = server.member("player01"), two = server.member("player02");
        ConnectionConfiguration config = new ConnectionConfiguration("localhost", server.chat.port(), "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        other = new XMPPConnection(config);
        other.connect();
        other.login(String.valueOf(two.id), two.imPassword, "Android");
        PacketCollector inbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));

        AppRun.lobby("player01", "pass1234");
        AppRun.await(() -> XmppManager.getInstance().isConnected() && server.chat.online(one.id + "@localhost"), 60);
        Message hello = new Message(one.id + "@localhost", Message.Type.chat);
        hello.setBody(new ChatMessage(two.id + "@localhost", one.id + "@localhost", "在嗎",
                ChatMessage.ChatType.MY_SPEAK, ChatMessage.ChatStyle.TEXT).toJson());
        other.sendPacket(hello);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("jid", two.id + "@localhost");
        intent.putExtra("subject", two.nickName);
        Activity chat = AppRun.create(intent);
        AppRun.await(() -> AppRun.listTexts(chat.findViewById(R.id.chat_message_list)).contains("在嗎"), 60);

        ((TextView) chat.findViewById(R.id.chat_input)).setText("在啊");
        chat.findViewById(R.id.chat_send).performClick();
        Message got = (Message) inbox.nextResult(10000);
        assertEquals("在啊", new ChatMessage(got).getBody());
    }
}
