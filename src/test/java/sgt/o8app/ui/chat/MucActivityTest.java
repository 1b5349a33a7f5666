package sgt.o8app.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import sgt.o8app.R;
import sgt.o8app.message.ChatMessage;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.LaunchActivity;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.common.SoundManager;
import sgt.o8app.ui.login.LoginActivity;
import sgt.o8app.ui.realtime.PlayerListActivity;
import standin.ChatServer;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Group rooms reached the app's way. From a one-to-one chat (opened from the player list, showing
 * what the friend sent while the account was away, XEP-0013) a room is made with another friend
 * online (ChatOptionActivity's add cell, SelectFriendActivity, MucSettingActivity); text typed in
 * the room (MucActivity) reaches the invited friend, and the room's options (ChatOptionActivity
 * from the room) give it a new subject (MucSettingActivity). A push from a room, tapped, starts the
 * app through login into that room (NewMainActivity.handleJidLink, GetRoomInfo). A text the server
 * replaces in a one-to-one chat (command 2304) is the message with the given id, not an earlier one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MucActivityTest {
    // MucActivity's literal view ids: input field, send button.
    private static final int INPUT = 2131296647, SEND = 2131296638;
    private final List<XMPPConnection> others = new ArrayList<>();

    @After
    public void tearDown() {
        for (XMPPConnection c : others) c.disconnect();
    }

    /** The member signed in to the chat as a plain XMPP client. */
    private XMPPConnection online(StandIn server, StandIn.Member m) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("localhost", server.chat.port(), "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        c.login(String.valueOf(m.id), m.imPassword, "Android");
        others.add(c);
        return c;
    }

    /** Clicks view after the app's rapid-click guard (700 ms) has passed. */
    private static void click(View view) throws InterruptedException {
        Thread.sleep(800);
        view.performClick();
    }

    /** Taps the row under list whose texts hold text, as a finger does. */
    private static void tap(ViewGroup list, String text) throws InterruptedException {
        Thread.sleep(800);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppRun.listTexts(row).contains(text)) {
                float x = row.getWidth() / 4f, y = row.getTop() + row.getHeight() / 2f;
                list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void roomMadeFromAOneToOneChatCarriesTextAndTakesANewSubject() throws Exception {
        StandIn server = AppRun.standIn();
        StandIn.Member one = server.member("player01"), two = server.member("player02");
        if (server.member("player03") == null) {
            StandIn.Member added = server.addAccount("player03", "pass9012", "玩家三號", 1);
            one.friends.add(added.id);
            added.friends.add(one.id);
        }
        StandIn.Member three = server.member("player03");
        String me = one.id + "@" + server.imHost;
        XMPPConnection player02 = online(server, two);
        online(server, three);
        BlockingQueue<String[]> invitations = new ArrayBlockingQueue<>(4);
        MultiUserChat.addInvitationListener(player02, (conn, room, inviter, reason, password, message) ->
                invitations.add(new String[] { room, password }));
        PacketCollector inbox = player02.createPacketCollector(new MessageTypeFilter(Message.Type.chat));

        // sent while player01 is away
        AppRun.newProcess();
        AppRun.await(() -> !server.chat.online(me), 60);
        Message away = new Message(me, Message.Type.chat);
        away.setBody(new ChatMessage(two.id + "@" + server.imHost, me, "在嗎", ChatMessage.ChatType.MY_SPEAK,
                ChatMessage.ChatStyle.TEXT).toJson());
        player02.sendPacket(away);

        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        ((TabHost) lobby.findViewById(android.R.id.tabhost)).getTabWidget()
                .getChildAt(NewMainActivity.Tab.CHAT.ordinal()).performClick();
        AppRun.await(() -> lobby.getSupportFragmentManager().findFragmentByTag(NewMainActivity.Tab.CHAT.toString()) != null
                && server.chat.room("public@" + server.chat.service(), "").occupants() >= 1, 60);
        Activity chat = chatWith(lobby, two.nickName);
        AppRun.await(() -> AppRun.listTexts(chat.findViewById(R.id.chat_message_list)).contains("在嗎"), 60);
        ((TextView) chat.findViewById(R.id.chat_input)).setText("在啊");
        chat.findViewById(R.id.chat_send).performClick();
        assertEquals("在啊", new ChatMessage((Message) inbox.nextResult(10000)).getBody());

        // the chat's options: the add cell after player01 and player02 picks player03, online
        click(chat.findViewById(R.id.title_bar_right));
        Activity options = AppRun.follow(chat, a -> a instanceof ChatOptionActivity, a -> { }, 60);
        GridView grid = options.findViewById(R.id.grid_view);
        click(grid.getAdapter().getView(2, null, grid).findViewById(R.id.member_avatar));
        Activity select = AppRun.follow(options, a -> a instanceof SelectFriendActivity, a -> { }, 60);
        ViewGroup friends = select.findViewById(R.id.exlist);
        AppRun.await(() -> AppRun.texts(friends).contains("線上好友(1)"), 60);
        tap(friends, three.nickName);
        click(select.findViewById(R.id.title_bar_right));
        Activity setting = AppRun.follow(select, a -> a instanceof MucSettingActivity, a -> { }, 60);
        ((TextView) setting.findViewById(R.id.editSubject)).setText("牌友會");
        setting.findViewById(R.id.title_bar_right).performClick();
        Activity muc = AppRun.follow(setting, a -> a instanceof MucActivity, a -> { }, 60);
        ChatServer.Room room = server.chat.rooms.get(muc.getIntent().getStringExtra("room_jid"));
        assertEquals("牌友會", room.name);

        // player02 takes the invitation and hears what is typed
        AppRun.await(() -> invitations.peek() != null, 60);
        String[] invitation = invitations.poll();
        assertEquals(room.jid, invitation[0]);
        MultiUserChat inRoom = new MultiUserChat(player02, room.jid);
        inRoom.join(two.nickName, invitation[1]);
        AppRun.await(() -> room.occupants() == 2, 60);
        // the room's send interval (3 s, GetImInfo) since the invitations' notice went out
        Thread.sleep(3000);
        ((TextView) muc.findViewById(INPUT)).setText("今晚打牌");
        click(muc.findViewById(SEND));
        AppRun.await(() -> {
            Message heard = inRoom.pollMessage();
            return heard != null && heard.getBody().contains("今晚打牌");
        }, 60);

        // the room's options: its owner gives it a new subject
        click(muc.findViewById(R.id.title_bar_right));
        Activity roomOptions = AppRun.follow(muc, a -> a instanceof ChatOptionActivity, a -> { }, 60);
        click(roomOptions.findViewById(R.id.header_setting));
        AppRun.follow(roomOptions, a -> a == roomOptions && "週末牌友會".equals(room.name), a -> {
            ((TextView) a.findViewById(R.id.editSubject)).setText("週末牌友會");
            a.findViewById(R.id.title_bar_right).performClick();
        }, 60);
        AppRun.await(() -> AppRun.texts(roomOptions.getWindow().getDecorView()).contains("週末牌友會"), 60);
    }

    @Test
    public void replacedTextRewritesTheMessageWithTheGivenIdNotAnEarlierOneOfTheSameText() throws Exception {
        StandIn server = AppRun.standIn();
        StandIn.Member one = server.member("player01"), two = server.member("player02");
        String me = one.id + "@" + server.imHost, friend = two.id + "@" + server.imHost;
        XMPPConnection player02 = online(server, two);
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        ((TabHost) lobby.findViewById(android.R.id.tabhost)).getTabWidget()
                .getChildAt(NewMainActivity.Tab.CHAT.ordinal()).performClick();
        AppRun.await(() -> lobby.getSupportFragmentManager().findFragmentByTag(NewMainActivity.Tab.CHAT.toString()) != null, 60);
        Activity chat = chatWith(lobby, two.nickName);

        // the friend says the same twice, then the server replaces the text of the second
        long now = System.currentTimeMillis();
        ChatMessage first = new ChatMessage(friend, me, "同一句", ChatMessage.ChatType.MY_SPEAK, ChatMessage.ChatStyle.TEXT, now, "");
        ChatMessage second = new ChatMessage(friend, me, "同一句", ChatMessage.ChatType.MY_SPEAK, ChatMessage.ChatStyle.TEXT, now + 1, "");
        for (ChatMessage m : new ChatMessage[] { first, second }) {
            Message said = new Message(me, Message.Type.chat);
            said.setBody(m.toJson());
            player02.sendPacket(said);
        }
        AppRun.await(() -> rows(chat, "同一句", "改過").size() == 2, 60);
        server.chat.sendSystem(me, "{\"CmdId\":2304,\"Data\":{\"room_jid\":\"" + friend + "\",\"msg_id\":\""
                + second.getMsgId() + "\",\"replace_text\":\"改過\"}}");
        AppRun.await(() -> rows(chat, "同一句", "改過").contains("改過"), 60);
        assertEquals(Arrays.asList("同一句", "改過"), rows(chat, "同一句", "改過"));
    }

    /** The one-to-one chat with the player of that nickname, as the chat tab's channel bar and player list open it. */
    private static Activity chatWith(NewMainActivity lobby, String nickName) throws Exception {
        click(lobby.findViewById(R.id.chat_channel_bar));
        Activity players = AppRun.follow(lobby, a -> a instanceof PlayerListActivity, a -> { }, 60);
        ViewGroup list = players.findViewById(R.id.list_chatting);
        AppRun.await(() -> AppRun.texts(list).contains(nickName), 60);
        tap(list, nickName);
        return AppRun.follow(players, a -> a instanceof ChatActivity, a -> { }, 60);
    }

    /** The texts of the chat's rows that are one of words, top to bottom. */
    private static List<String> rows(Activity chat, String... words) {
        List<String> out = new ArrayList<>();
        for (String text : AppRun.listTexts(chat.findViewById(R.id.chat_message_list))) {
            if (Arrays.asList(words).contains(text)) out.add(text);
        }
        return out;
    }

    @Test
    public void tapOnARoomsPushStartsTheAppThroughLoginIntoThatRoom() throws Exception {
        StandIn server = AppRun.standIn();
        StandIn.Member one = server.member("player01"), two = server.member("player02");
        ChatServer.Room room = server.chat.room("team@" + server.chat.service(), "牌友會");
        room.owners.add(two.id + "@" + server.imHost);
        room.members.add(one.id + "@" + server.imHost);
        room.password = "s3cret";
        room.membersOnly = true;

        Activity muc = tapRoomPush(server, room, one);
        assertEquals(room.jid, muc.getIntent().getStringExtra("room_jid"));
        AppRun.await(() -> room.occupants() == 1, 60);
    }

    /** The notification's tap, as FCMService makes it for a push from the room, through login into the room. */
    private static Activity tapRoomPush(StandIn server, ChatServer.Room room, StandIn.Member member) throws Exception {
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        tap.putExtra("launchByNotification", true);
        tap.putExtra("from_jid", room.jid);
        tap.putExtra("to_jid", member.id + "@" + server.imHost);
        return AppRun.follow(AppRun.launch(tap), a -> a instanceof MucActivity, a -> {
            if (a instanceof LoginActivity) AppRun.logIn(a, "player01", "pass1234");
        }, 180);
    }

    @Test
    public void pastedTextPastSixLineBreaksKeepsItsLastLine() throws Exception {
        StandIn server = AppRun.standIn();
        StandIn.Member one = server.member("player01"), two = server.member("player02");
        ChatServer.Room room = server.chat.room("paste@" + server.chat.service(), "貼上");
        room.owners.add(two.id + "@" + server.imHost);
        room.members.add(one.id + "@" + server.imHost);

        Activity muc = tapRoomPush(server, room, one);
        // eight line breaks pasted: only the breaks past the sixth go, every line's text stays
        TextView input = muc.findViewById(INPUT);
        input.setText("1\n2\n3\n4\n5\n6\n7\n8\n9");
        assertEquals("1\n2\n3\n4\n5\n6\n789", input.getText().toString());
    }

    @Test
    public void soundNotYetLoadedPlayedOnTheUiThreadDoesNotHangIt() throws Exception {
        // made on the UI thread, as MucActivity makes its sound player: the load callback comes on this looper
        SoundManager sounds = new SoundManager(RuntimeEnvironment.getApplication());
        Thread ui = Thread.currentThread();
        AtomicBoolean hung = new AtomicBoolean();
        Thread watch = new Thread(() -> {
            try {
                Thread.sleep(5000);
                hung.set(true);
                ui.interrupt();
            } catch (InterruptedException played) {
            }
        });
        watch.start();
        sounds.play("/sdcard/sendmsg.ogg", false);
        watch.interrupt();
        watch.join();
        assertFalse(hung.get());
    }
}
