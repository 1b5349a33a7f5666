/*
 * Drives the game tab's settings menu in Robolectric and follows each button to the screen it
 * starts, checking what that screen changes: the push flag in the member's bag on the StandIn
 * server, the stored hint sound, the chat text size, logout, the about and web pages, and the
 * option sub-screens. Every step goes through open, which taps a view with tap (sleeping past the
 * rapid-tap guard, then running the looper) and takes the started activity from AppRun.next.
 * Finished screens' results are not delivered by themselves, so tests pass them to the opener with
 * receiveResult. TreasureTitleActivityTest reuses open, idle and texts.
 */
package sgt.o8app.ui.settings;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.util.ScaledHelper;
import sgt.o8app.R;
import sgt.o8app.main.AppConfig;
import sgt.o8app.message.ChatMessage;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.PreloadActivity;
import sgt.o8app.ui.common.CommonSwipeBox;
import sgt.o8app.ui.common.CommonSwipeBox02;
import sgt.o8app.ui.common.WebViewActivity;
import sgt.o8app.ui.common.WebViewActivityDialog;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import standin.ChatServer;
import standin.StandIn;
import standin.StandInBag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings menu of the game tab and the screens it opens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogActivityTest
{
    /**
     * The public room on the chat server; textSizeReachesChat waits for the lobby to occupy it and
     * then joins it as a second member.
     */
    private static final String PUBLIC = "public@conference.localhost";

    /**
     * An earlier test's lobby in this JVM went with its Application; what it left in the app's static
     * model goes too, as on a fresh start: the one-lobby flag and the remembered login code.
     */
    @Test
    public void optionsSavePushSettingOnServer() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        // menu opens the settings from the game tab, and the options screen is then opened from
        // its option button.
        Activity option = open(menu(lobby), R.id.option_btn);
        assertTrue(option instanceof OptionActivity);
        // Two seconds of sleeps and looper runs pass before the push row is tapped.
        idle(2);

        tap(option.findViewById(R.id.lay_setting_push_notify));
        // Waits up to 60 seconds for the server-side push flag to read false after the tap.
        AppRun.await(() -> !bag().push, 60);
        idle(1);
        // Checked again after another second of looper time, so the flag still reads false once
        // posted work has run.
        assertFalse(bag().push);
    }

    /** A hint sound picked when the device listed more sounds than now: the options open, on the default sound. */
    @Test
    public void optionsOpenOnDefaultWhenStoredSoundIsGone() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        // Index 3 is stored before the options screen exists, so the screen reads it while
        // building its hint-sound label.
        ModelHelper.setInt(GlobalModel.CacheKeys.notificationAudio, 3);
        Activity option = open(menu(lobby), R.id.option_btn);
        assertTrue(option instanceof OptionActivity);
        assertEquals(option.getString(R.string.setting_default_hint_sound),
                ((TextView) option.findViewById(R.id.text_setting_hint_sound)).getText().toString());
    }

    @Test
    public void textSizeReachesChat() throws Exception
    {
        StandIn server = AppRun.standIn();
        // the setting (xmpp.port) that points the chat at this machine's chat stand-in
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(GlobalModel.XmppKeys.port.text, server.chat.port()).commit();
        // The port is written before the lobby logs in, so the chat connection the lobby makes
        // reads this value.
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        Activity option = open(menu(lobby), R.id.option_btn);
        Activity textSize = open(option, R.id.llayout_text_size);
        ListView sizes = textSize.findViewById(R.id.listView);
        // Picks row 4, the fifth size; AppConfig.iconResIds[4] below is the dimension expected for
        // it.
        sizes.performItemClick(sizes.getChildAt(4), 4, 4);
        assertTrue(textSize.isFinishing());
        // The finished size screen's result code goes to the options screen, which then shows the
        // very-big label.
        shadowOf(option).receiveResult(textSize.getIntent(), shadowOf(textSize).getResultCode(), null);
        assertEquals(option.getString(R.string.setting_message_textsize_vbig_text),
                ((TextView) option.findViewById(R.id.text_size_value_text)).getText().toString());

        // in the lobby's chat tab, what another member says shows in the size picked, the largest
        TabHost tabs = lobby.findViewById(android.R.id.tabhost);
        // Switching to the chat tab makes the lobby's chat fragment join the public room.
        tabs.getTabWidget().getChildAt(NewMainActivity.Tab.CHAT.ordinal()).performClick();
        ChatServer.Room room = server.chat.room(PUBLIC, "");
        // At least one occupant means the lobby's own user has joined before the other member
        // speaks.
        AppRun.await(() -> room.occupants() >= 1, 60);
        StandIn.Member other = server.member("player02");
        ConnectionConfiguration config = new ConnectionConfiguration("localhost", server.chat.port(), "localhost");
        // A plain Smack client with security disabled, talking to the same local chat port the app
        // was pointed at.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection connection = new XMPPConnection(config);
        try
        {
            connection.connect();
            // Logs in with the member id as user name and its IM password, under the resource
            // "Android".
            connection.login(String.valueOf(other.id), other.imPassword, "Android");
            MultiUserChat muc = new MultiUserChat(connection, PUBLIC);
            muc.join(other.nickName);
            // The room message body is a ChatMessage serialised to JSON, the form the app's chat
            // list reads.
            muc.sendMessage(new ChatMessage("", "", "大家好", ChatMessage.ChatType.MY_SPEAK, ChatMessage.ChatStyle.TEXT).toJson());
            // The chat list sits in the fragment tagged with the chat tab's name.
            ListView list = lobby.getSupportFragmentManager().findFragmentByTag(NewMainActivity.Tab.CHAT.toString()).getView()
                    .findViewById(R.id.lv_chat_info);
            AppRun.await(() -> said(list, "大家好") != null, 60);
            // Expected pixel size: the dimension cut to a whole number, times ScaledHelper's
            // minimum scale, divided by the font scale; a 40 px dimension at scale 0.5 and font
            // scale 1.0 gives 20, compared within half a pixel.
            float largest = (int) lobby.getResources().getDimension(AppConfig.iconResIds[4]) * (float) ScaledHelper.getMinScale()
                    / lobby.getResources().getConfiguration().fontScale;
            assertEquals(largest, said(list, "大家好").getTextSize(), 0.5f);
        }
        finally
        {
            // Closed in finally, so the second client leaves the room even when an assertion
            // fails.
            connection.disconnect();
        }
    }

    /** The row's text view that shows text, or null. */
    private static TextView said(ListView list, String text)
    {
        // Makes the ListView build its rows from the adapter, since no layout pass runs here.
        shadowOf(list).populateItems();
        return find(list, text);
    }

    private static TextView find(View v, String text)
    {
        // Depth-first: the first TextView, in child order, whose text contains the wanted text is
        // returned.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        if (v instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Null when nothing in this subtree matches, so the caller keeps searching its other
        // children.
        return null;
    }

    @Test
    public void logoutReturnsToPreload() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        Activity settings = menu(lobby);
        Activity confirm = open(settings, R.id.logout_btn);
        assertTrue(confirm instanceof CommonSwipeBox);
        // button1 is the box's confirming button.
        tap(confirm.findViewById(R.id.button1));
        assertTrue(confirm.isFinishing());
        // The result and its intent go back to the settings screen, which acts on the
        // confirmation.
        shadowOf(settings).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        Activity preload = AppRun.next(settings);
        assertTrue(preload instanceof PreloadActivity);
        // The preload screen is started with is_need_logout set, and the settings screen finishes.
        assertTrue(preload.getIntent().getBooleanExtra("is_need_logout", false));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutAndGameVersionsOpenFromMenu() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        Activity settings = menu(lobby);
        Activity about = open(settings, R.id.about_btn);
        assertTrue(about instanceof AboutActivity);
        assertTrue(texts(about).contains("Android"));
        // the user rules' WebViewActivity and the Q&A's WebViewActivityDialog keep a foreign address out of their
        // views, which hold the bridge (to the browser, or refused); their pages' own addresses still load there
        Activity rule = open(about, R.id.txv_About_UserRule);
        assertTrue(rule instanceof WebViewActivity);
        WebView page = rule.findViewById(R.id.webview);
        // The web page's own address, as loaded when the screen opened.
        String own = shadowOf(page).getLastLoadedUrl();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://foreign.example/rule.html");
        // The foreign address does not replace what the view loaded; it is sent out as the data of
        // a started activity instead.
        assertEquals(own, shadowOf(page).getLastLoadedUrl());
        assertEquals("https://foreign.example/rule.html", shadowOf(rule).getNextStartedActivity().getDataString());
        Activity qna = open(settings, R.id.qna_btn);
        assertTrue(qna instanceof WebViewActivityDialog);
        page = qna.findViewById(R.id.webview);
        own = shadowOf(page).getLastLoadedUrl();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://foreign.example/contact.html");
        assertEquals(own, shadowOf(page).getLastLoadedUrl());
        // An address built from the page's own address is allowed and loads in the view.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, own + "&tab=2");
        assertEquals(own + "&tab=2", shadowOf(page).getLastLoadedUrl());
        // Both version screens open from the same settings menu, which stays the opener
        // throughout.
        Activity versions = open(settings, R.id.game_version_btn);
        assertTrue(versions instanceof GameVersionActivity);
        Activity check = open(settings, R.id.version_check_btn);
        assertTrue(check instanceof GameVersionCheckActivity);
        assertTrue(texts(check), texts(check).contains(check.getString(R.string.public_module_check_title)));
    }

    @Test
    public void optionScreensDoTheirJobs() throws Exception
    {
        StandIn server = AppRun.standIn();
        // A new account per run, named from six digits of nanoTime, with a display name sharing
        // that suffix.
        String account = "opt" + System.nanoTime() % 1000000;
        StandIn.Member me = server.addAccount(account, "pass1234", "選項" + account.substring(3), 1);
        StandIn.Member other = server.member("player02");
        // player02 is blocked before login, so the black list opens with that member in it.
        me.blocked.add(other.id);
        NewMainActivity lobby = AppRun.lobby(account, "pass1234");
        Activity option = open(menu(lobby), R.id.option_btn);

        // the black list: its member, deleted once confirmed, is off the list here and on the server
        Activity blackList = open(option, R.id.lay_setting_go_to_message_black_list);
        assertTrue(blackList instanceof BlackListActivity);
        ListView blocked = blackList.findViewById(R.id.lsv_BlackList_View_List);
        shadowOf(blocked).populateItems();
        // The first row must show the blocked member's nickname.
        assertTrue(texts(blackList), AppRun.texts(blocked.getChildAt(0)).contains(other.nickName));
        confirm(blackList, blocked.getChildAt(0).findViewById(R.id.fbn_BlackList_Item_Button));
        // The deletion reaches the server: the member's blocked set drops the id within 60
        // seconds.
        AppRun.await(() -> !me.blocked.contains(other.id), 60);
        idle(1);
        assertEquals(blackList.getString(R.string.message_FriendDeleted), ShadowToast.getTextOfLatestToast());
        // The empty-list label shows once the only blocked member is gone.
        assertEquals(View.VISIBLE, blackList.findViewById(R.id.txv_BlackList_View_None).getVisibility());

        // chat data: clearing all rooms, once confirmed
        Activity chatData = open(option, R.id.lay_setting_go_to_message_chat_data);
        assertTrue(chatData instanceof ChatDataActivity);
        confirm(chatData, chatData.findViewById(R.id.btn_setting_clear_all));
        assertEquals(chatData.getString(R.string.chat_clean_record_done), ShadowToast.getTextOfLatestToast());

        // the hint sound picked is shown on the options
        Activity sounds = open(option, R.id.lay_setting_go_to_message_hint_sound);
        assertTrue(sounds instanceof HintSoundActivity);
        ListView list = sounds.findViewById(R.id.list_view);
        shadowOf(list).populateItems();
        // Header views come first in the list, so the first sound row sits at the header count.
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(first), first, first);
        tap(sounds.findViewById(R.id.ok_button));
        assertEquals(sounds.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
        // The sound screen's result goes back to the options screen; index 0 is then stored, the
        // sound picked.
        shadowOf(option).receiveResult(sounds.getIntent(), shadowOf(sounds).getResultCode(), shadowOf(sounds).getResultIntent());
        assertEquals(0, ModelHelper.getInt(GlobalModel.CacheKeys.notificationAudio));

        // the chat background back to the default
        ModelHelper.setString(GlobalModel.CacheKeys.chatBackgroundPath, "/camera/bg.jpg");
        Activity background = open(option, R.id.llayout_chat_background);
        assertTrue(background instanceof ChatBackgroundActivity);
        tap(background.findViewById(R.id.btn_background_default));
        assertEquals("", ModelHelper.getString(GlobalModel.CacheKeys.chatBackgroundPath));
        assertTrue(background.isFinishing());

        // contacts sync shows its instructions
        Activity sync = open(option, R.id.lay_setting_go_to_message_synchronous);
        assertTrue(sync instanceof SynchronousActivity);
        assertTrue(texts(sync), texts(sync).contains(sync.getString(R.string.sync_contacts_title)));
    }

    /** Taps the button, then the first button of the confirmation box it opens, and returns the result. */
    private static void confirm(Activity from, View button) throws Exception
    {
        tap(button);
        // The box the tap started; it must be a CommonSwipeBox02 and its string form is the
        // failure message.
        Activity box = AppRun.next(from);
        assertTrue(String.valueOf(box), box instanceof CommonSwipeBox02);
        tap(box.findViewById(R.id.button1));
        // The box's result reaches the opener, which carries out the deletion or clearing.
        shadowOf(from).receiveResult(box.getIntent(), shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
        idle(1);
    }

    /** The settings menu, opened with the game tab's settings button. */
    static Activity menu(NewMainActivity lobby) throws Exception
    {
        TabHost tabs = lobby.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildAt(NewMainActivity.Tab.GAME.ordinal()).performClick();
        // One second for the game tab to build its menu before the settings button is looked up.
        idle(1);
        return open(lobby, R.id.newGameMenu_btn_settings);
    }

    /** Taps the view of that id and returns the activity it started, shown. */
    static Activity open(Activity from, int id) throws Exception
    {
        tap(from.findViewById(id));
        Activity next = AppRun.next(from);
        // On failure, the message names the tapped view by its resource entry name.
        assertNotNull("nothing started by " + from.getResources().getResourceEntryName(id), next);
        idle(1);
        return next;
    }

    /** A tap, after the app's guard against rapid taps (700 ms) has passed. */
    static void tap(View view) throws Exception
    {
        // 800 ms exceeds the 700 ms guard, so consecutive taps are not dropped.
        Thread.sleep(800);
        view.performClick();
        idle(1);
    }

    static StandInBag.Bag bag()
    {
        try
        {
            // player01's bag on the StandIn server, read fresh on each call so await lambdas see
            // changes.
            return StandInBag.bag(AppRun.standIn().member("player01"));
        }
        catch (Exception e)
        {
            // Checked exceptions are wrapped so bag() can be called inside await lambdas.
            throw new IllegalStateException(e);
        }
    }

    static void idle(int seconds) throws Exception
    {
        // Each round sleeps 100 ms and runs 100 ms of looper time; idle(2) makes 20 rounds, about
        // two seconds of each.
        for (int i = 0; i < seconds * 10; i++)
        {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    static String texts(Activity a)
    {
        // Collects the texts of the whole window, starting from the decor view.
        return AppRun.texts(a.getWindow().getDecorView());
    }
}
