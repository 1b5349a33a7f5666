/*
 * Robolectric tests drive the lobby's chat tab in the public room against the local test server
 * that AppRun.standIn() starts. setUp first joins player02 to the room as a plain XMPP client,
 * then logs player01 into the lobby and opens the chat tab, and waits until the room has both
 * occupants and the tab's fragment is attached. Each test then acts through the fragment's view
 * (chat) and checks what player02's MultiUserChat receives, what the chat list shows, or which
 * activity or dialog follows. The shared fields are set only by setUp, and tearDown closes
 * player02's connection.
 */
package app.realtime.chat;

import android.app.Activity;
import android.content.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xsg.log.LogConsumer;
import com.xsg.log.XSGLog;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.util.AppLogger;

import sgt.o8app.R;
import sgt.o8app.dialog.ChatMessageDialog;
import sgt.o8app.dialog.NewCommonDialog;
import sgt.o8app.message.ChatMessage;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.realtime.PlayerListActivity;
import sgt.o8app.ui.settings.MyTreasureActivity;
import standin.ChatServer;
import standin.StandIn;
import standin.StandInBag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat tab (RealTimeFragment) in the public channel against the chat stand-in: what one account
 * types reaches another account in the room and the other's reply shows; the send-frequency limit
 * (IMChatFrequencyManager, 3 s for the public channel from GetImInfo); the shielded-word filter
 * (words from the stand-in's ShieldedWord.json); copying a message from its long-press menu
 * (ChatMessageDialog), and reporting it there; the player list from the channel bar (PlayerListActivity); a sticker
 * (StickerManager's list) sent from the emoji panel; the notice of a box the server gives, whose
 * link opens the treasures (MyTreasureActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RealTimeFragmentTest {
    /**
     * The room's bare jid, used both to look the room up on the server and for player02's
     * MultiUserChat.
     */
    private static final String PUBLIC = "public@conference.localhost";
    private StandIn server;
    /**
     * player02's connection, set in inPublicRoom; it stays null if setUp fails before that point,
     * hence the null check in tearDown.
     */
    private XMPPConnection other;
    private MultiUserChat player02;
    private View chat;
    private NewMainActivity lobby;

    @Before
    public void setUp() throws Exception {
        server = AppRun.standIn();
        player02 = inPublicRoom("player02");
        lobby = AppRun.lobby("player01", "pass1234");
        ((TabHost) lobby.findViewById(android.R.id.tabhost)).getTabWidget()
                .getChildAt(NewMainActivity.Tab.CHAT.ordinal()).performClick();
        ChatServer.Room room = server.chat.room(PUBLIC, "");
        // Both conditions are needed: at least two occupants means player01 has joined too, and
        // the fragment must exist before its view is read on the next line; await fails the test
        // with "timed out" after 60 s.
        AppRun.await(() -> room.occupants() >= 2
                && lobby.getSupportFragmentManager().findFragmentByTag(NewMainActivity.Tab.CHAT.toString()) != null, 60);
        chat = lobby.getSupportFragmentManager().findFragmentByTag(NewMainActivity.Tab.CHAT.toString()).getView();
    }

    @After
    public void tearDown() {
        if (other != null) other.disconnect();
    }

    /** The second account, as a plain XMPP client in the public room. */
    private MultiUserChat inPublicRoom(String account) throws Exception {
        StandIn.Member m = server.member(account);
        ConnectionConfiguration config = new ConnectionConfiguration("localhost", server.chat.port(), "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        other = new XMPPConnection(config);
        other.connect();
        other.login(String.valueOf(m.id), m.imPassword, "Android");
        MultiUserChat muc = new MultiUserChat(other, PUBLIC);
        // Zero history stanzas, so nextMessage sees only what is sent after this join and not
        // earlier tests' room traffic.
        DiscussionHistory none = new DiscussionHistory();
        none.setMaxStanzas(0);
        // Joins under the member's nickname, with no room password and a 5000 ms join timeout.
        muc.join(m.nickName, null, none, 5000);
        return muc;
    }

    /** Types text and presses send, after the app's rapid-click guard (700 ms) has passed. */
    private void type(String text) throws Exception {
        // 800 ms is longer than the app's 700 ms rapid-click guard, so a send right after an
        // earlier click is not swallowed.
        Thread.sleep(800);
        ((TextView) chat.findViewById(R.id.et_chat_input)).setText(text);
        chat.findViewById(R.id.bt_message).performClick();
        AppRun.await(() -> true, 1);
    }

    /** The body the second account gets next, or null within the time. */
    private String received(int ms) throws Exception {
        // nextMessage returns null once ms pass with nothing received; otherwise the packet's JSON
        // is parsed into a ChatMessage for its body.
        Message got = player02.nextMessage(ms);
        return got == null ? null : new ChatMessage(got).getBody();
    }

    private List<String> shown() {
        // listTexts populates the ListView's rows first, so texts of rows not yet laid out are
        // included.
        return AppRun.listTexts(chat.findViewById(R.id.lv_chat_info));
    }

    @Test
    public void messageTypedInTheChannelReachesTheOtherAccountAndItsReplyShows() throws Exception {
        type("大家好");
        Message got = player02.nextMessage(60000);
        assertEquals("大家好", new ChatMessage(got).getBody());
        // The sender is the room jid plus player01's nickname, so the message went out as
        // player01's room occupant.
        assertEquals(PUBLIC + "/玩家一號", got.getFrom());

        // The reply is sent as the app's JSON message format, with empty from and to, MY_SPEAK
        // type and TEXT style.
        player02.sendMessage(new ChatMessage("", "", "你好嗎", ChatMessage.ChatType.MY_SPEAK, ChatMessage.ChatStyle.TEXT).toJson());
        AppRun.await(() -> shown().contains("你好嗎"), 60);
        assertTrue(shown().contains("大家好"));

        // a long press on the reply, once its sender's data has come, offers to copy it
        AppRun.await(() -> {
            longPress(chat.findViewById(R.id.lv_chat_info), "你好嗎");
            return ShadowDialog.getLatestDialog() instanceof ChatMessageDialog && ShadowDialog.getLatestDialog().isShowing();
        }, 60);
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.chat_message_recycler_view);
        AppRun.await(() -> menu.getChildCount() > 0, 10);
        // Menu item 0 is copy; the clipboard must then hold exactly the reply's text.
        menu.getChildAt(0).performClick();
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        assertEquals("你好嗎", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void reportingAMessageSendsTheReportOnConfirmAndNothingOnCancel() throws Exception {
        // debug entries, as the report is, are logged from level 1
        AppLogger.configure("https://127.0.0.1:" + server.httpsPort(), 1);
        player02.sendMessage(new ChatMessage("", "", "檢舉這句", ChatMessage.ChatType.MY_SPEAK, ChatMessage.ChatStyle.TEXT).toJson());
        AppRun.await(() -> shown().contains("檢舉這句"), 60);

        // The left button cancels: nothing is logged after it, while the right button confirms and
        // the report entry appears.
        report(R.id.btnDialogLeft);
        assertFalse(logged("ChatMessageReport"));
        report(R.id.btnDialogRight);
        assertTrue(logged("ChatMessageReport"));
    }

    /** Picks report in the message's long-press menu, then presses button in the confirmation. */
    private void report(int button) throws Exception {
        AppRun.await(() -> {
            longPress(chat.findViewById(R.id.lv_chat_info), "檢舉這句");
            return ShadowDialog.getLatestDialog() instanceof ChatMessageDialog && ShadowDialog.getLatestDialog().isShowing();
        }, 60);
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.chat_message_recycler_view);
        AppRun.await(() -> menu.getChildCount() > 1, 10);
        // Menu item 1 is report, which is why the wait above needs more than one item.
        menu.getChildAt(1).performClick();
        AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof NewCommonDialog && ShadowDialog.getLatestDialog().isShowing(), 10);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** Whether an entry of the app's log buffer contains text. */
    private static boolean logged(String text) {
        // Each call attaches a new consumer and sees only entries handed to it before the stream
        // check below runs.
        List<String> entries = new ArrayList<>();
        XSGLog.attachTo(new LogConsumer() {
            @Override
            public void onLogsReceived(List<String> logs) {
                entries.addAll(logs);
            }
        });
        return entries.stream().anyMatch(e -> e.contains(text));
    }

    /** Long-presses the text view under view that shows text. */
    private static void longPress(View view, String text) {
        // Makes the adapter's rows, so their TextViews exist to be searched.
        if (view instanceof ListView) shadowOf((ListView) view).populateItems();
        // Matches the whole text exactly; every matching TextView under view gets a long press,
        // not just the first.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) view.performLongClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) longPress(((ViewGroup) view).getChildAt(i), text);
        }
    }

    @Test
    public void channelBarListsTheMembersOnlineAndAddsOneAsFriend() throws Exception {
        chat.findViewById(R.id.chat_channel_bar).performClick();
        // follow creates the activity that the bar click started and returns once it is a
        // PlayerListActivity.
        Activity players = AppRun.follow(lobby, a -> a instanceof PlayerListActivity, a -> { }, 60);
        ListView list = players.findViewById(R.id.list_chatting);
        StandIn.Member two = server.member("player02");
        // Waits for exactly one row, which must then show player02's nickname.
        AppRun.await(() -> list.getChildCount() == 1, 60);
        assertTrue(AppRun.texts(list).contains(two.nickName));

        list.getChildAt(0).findViewById(R.id.userItem_btn_add_friend).performClick();
        // The add button must reach the server: player01's friend list there gains player02's id.
        AppRun.await(() -> server.member("player01").friends.contains(two.id), 60);
        AppRun.await(() -> list.getChildAt(0).findViewById(R.id.add_pending).getVisibility() == View.VISIBLE, 60);
    }

    @Test
    public void aStickerFromTheEmojiPanelReachesTheOtherAccount() throws Exception {
        // Past the rapid-click guard before the emoji button is pressed.
        Thread.sleep(800);
        chat.findViewById(R.id.bt_emoji).performClick();
        // the first sticker group's tab (tab 0 is the emoji), then its first sticker
        ViewGroup tabs = chat.findViewById(R.id.face_bar);
        // Child 0 is the emoji tab, so child 1 opens the first sticker group.
        tabs.getChildAt(1).performClick();
        AppRun.await(() -> tagged(chat.findViewById(R.id.rl_emoji_panel), "0") != null, 60);
        // A second wait so the sticker click is not caught by the guard after the tab click.
        Thread.sleep(800);
        tagged(chat.findViewById(R.id.rl_emoji_panel), "0").performClick();
        Message got = player02.nextMessage(60000);
        // A sticker goes out as a bracketed code in the body with GIF style rather than TEXT.
        assertEquals("[S_dots_0001]", new ChatMessage(got).getBody());
        assertEquals(ChatMessage.ChatStyle.GIF, new ChatMessage(got).getStyle());
    }

    /** The first view under view whose tag is tag, or null. */
    private static View tagged(View view, String tag) {
        // Depth-first search in child order; the first view whose tag equals the string wins.
        if (tag.equals(view.getTag())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tagged(((ViewGroup) view).getChildAt(i), tag);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aBoxTheServerGivesShowsANoticeWhoseLinkOpensTheTreasures() throws Exception {
        // The server grants player01 a box, which makes it send the notice the chat list shows.
        StandInBag.giveBox(server, server.member("player01"), 101);
        ListView list = chat.findViewById(R.id.lv_chat_info);
        AppRun.await(() -> shown().contains("獲得新手寶箱"), 60);
        // Clicks the content view of each row whose texts include the notice.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.listTexts(list.getChildAt(i)).contains("獲得新手寶箱")) {
                list.getChildAt(i).findViewById(R.id.composite_vt_content).performClick();
            }
        }
        // follow also returns the current activity on timeout, so the instanceof check is what
        // proves the treasures opened.
        assertTrue(AppRun.follow(lobby, a -> a instanceof MyTreasureActivity, a -> { }, 60) instanceof MyTreasureActivity);
    }

    @Test
    public void aSecondMessageWithinThreeSecondsIsHeldBackAndShieldedWordsAreMaskedWhateverTheirCase() throws Exception {
        // The shielded word is replaced by a single "*" while the rest of the text stays.
        type("你是笨蛋");
        assertEquals("你是*", received(60000));
        // Sent 800 ms after the first, well within the 3 s limit of the public channel.
        type("第二句");
        // Nothing reaches player02 within one second, so the message was held back rather than
        // delayed.
        assertNull(received(1000));
        String tooMuch = RuntimeEnvironment.getApplication().getString(R.string.realTime_channel_speak_too_much);
        AppRun.await(() -> shown().contains(tooMuch), 60);
        // 3000 ms plus type's 800 ms sleep puts the next send beyond the 3 s limit.
        Thread.sleep(3000);
        type("FUCK");
        // The whole all-capital word becomes "*", matching a shielded word regardless of case.
        assertEquals("*", received(60000));
    }
}
