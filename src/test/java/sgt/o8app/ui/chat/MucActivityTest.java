package sgt.o8app.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


import sgt.o8app.message.ChatMessage;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.xmpp.XmppManager;
import standin.ChatServer;
import standin.StandIn;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A group room (MucActivity) opened as MucSettingActivity opens a new room: what is typed reaches
 * the other member, and the room's history is there again when the screen is opened anew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MucActivityTest {
    // MucActivity's literal view ids: input field, send button, message list.
    private static final int INPUT = 2131296647, SEND = 2131296638, LIST = 2131296672;
    private XMPPConnection other;

    @After
    public void tearDown() {
        if (other != null) other.disconnect();
    }

    @Test
    public void messageReachesTheOtherMemberAndHistoryOutlivesTheScreen() throws Exception {
        StandIn server = AppRun.standIn();
        StandIn.Member one = server.member("player01"), two = server.member("player02");
        ChatServer.Room room = server.chat.room("team@" + server.chat.service(), "牌友會");
        room.owners.add(one.id + "@localhost");
        room.members.add(two.id + "@localhost");
        room.password = "s3cret";
        room.membersOnly = true;

        ConnectionConfiguration config = new ConnectionConfiguration("localhost", server.chat.port(), "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        other = new XMPPConnection(config);
        other.connect();
        other.login(String.valueOf(two.id), two.imPassword, "Android");
        MultiUserChat player02 = new MultiUserChat(other, room.jid);
        DiscussionHistory none = new DiscussionHistory();
        none.setMaxStanzas(0);
        player02.join(two.nickName, "s3cret", none, 5000);

        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        AppRun.await(() -> XmppManager.getInstance().isConnected(), 60);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MucActivity.class);
        intent.putExtra("room_jid", room.jid);
        intent.putExtra("subject", room.name);
        intent.putExtra("password", room.password);
        intent.putExtra("do_join", true);
        getInstrumentation().callActivityOnPause(lobby);
        ActivityController<MucActivity> first = Robolectric.buildActivity(MucActivity.class, intent).setup();
        Activity muc = first.get();
        AppRun.await(() -> room.occupants() == 2, 60);

        Thread.sleep(800);
        ((TextView) muc.findViewById(INPUT)).setText("今晚打牌");
        muc.findViewById(SEND).performClick();
        Message got = player02.nextMessage(60000);
        assertEquals("今晚打牌", new ChatMessage(got).getBody());
        AppRun.await(() -> AppRun.listTexts(muc.findViewById(LIST)).contains("今晚打牌"), 60);

        // The screen closes (its in-memory messages are freed), the lobby comes back, and the room
        // is opened again from it.
        first.pause();
        getInstrumentation().callActivityOnResume(lobby);
        first.stop().destroy();
        getInstrumentation().callActivityOnPause(lobby);
        Activity again = Robolectric.buildActivity(MucActivity.class, intent).setup().get();
        AppRun.await(() -> AppRun.listTexts(again.findViewById(LIST)).contains("今晚打牌"), 60);
        assertTrue(AppRun.listTexts(again.findViewById(LIST)).contains("今晚打牌"));
    }
}
