package sgt.o8app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvitix.laozi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;

import app.realtime.chat.RealTimeFragment;
import me.WebGameFragment;
import sgt.o8app.ui.bag.BagFragment;
import sgt.o8app.ui.bank.NewBankFragment;
import sgt.o8app.ui.common.LabelAtlasText;
import sgt.o8app.ui.common.WebViewDialogV2;
import sgt.o8app.ui.game.GameMenuFragment;
import standin.StandIn;
import standin.StandInLobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lobby: its start chain and tabs, the keep-online results, the reconnect cover, new intents, the jackpot strip. */
@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest
{
    @Before
    public void newProcess()
    {
        // a lobby of an earlier test in this JVM is not destroyed; on a device each run is a new process
        NewMainActivity.isRunning = false;
    }

    @Test
    public void startChainReachesEveryTab() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        StandIn.Member me = AppRun.standIn().member("player01");
        for (String call : new String[] { "reconnectionapi", "shieldedword", "itemlist", "getmembertalkcount",
                "getmembertransfermessage", "unconfirmtransfer", "getfriendlistforbidden", "getnewestnewsid",
                "getscratchcardinfo", "getgamelistforrecord", "getfishkingex1wl", "getinterfacelicensegameidmappinglist" })
        {
            AppRun.await(() -> StandInLobby.got(me, call), 60);
        }
        TabHost tabs = lobby.findViewById(android.R.id.tabhost);
        assertEquals(NewMainActivity.Tab.GAME.ordinal(), tabs.getCurrentTab());
        Class<?>[] shown = { WebGameFragment.class, BagFragment.class, GameMenuFragment.class, RealTimeFragment.class,
                NewBankFragment.class };
        for (NewMainActivity.Tab tab : NewMainActivity.Tab.values())
        {
            // as a press on the tab's indicator does
            tabs.getTabWidget().getChildTabViewAt(tab.ordinal()).performClick();
            // a tab shown before is found at once, detached, until the tab host's transaction runs
            AppRun.await(() -> {
                Fragment f = lobby.getSupportFragmentManager().findFragmentByTag(tab.toString());
                return f != null && f.isAdded();
            }, 60);
            Fragment fragment = lobby.getSupportFragmentManager().findFragmentByTag(tab.toString());
            assertEquals(tab.toString(), tabs.getCurrentTabTag());
            assertTrue(tab + " shows " + fragment, shown[tab.ordinal()].isInstance(fragment) && fragment.isAdded());
            if (tab == NewMainActivity.Tab.BONUSES)
            {
                // the event page comes from the stand-in (MainSetting's HotEventUrl)
                WebView page = (WebView) find(fragment.getView(), WebView.class);
                String own = "https://127.0.0.1:" + AppRun.standIn().httpsPort() + "/Html/Static/HotEvent.html";
                assertEquals(own, shadowOf(page).getLastLoadedUrl());
                // a foreign address is kept out of the view that holds the bridge; the event page's own addresses still load there
                shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://foreign.example/HotEvent.html");
                assertEquals(own, shadowOf(page).getLastLoadedUrl());
                shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, own + "?id=1");
                assertEquals(own + "?id=1", shadowOf(page).getLastLoadedUrl());
            }
        }
    }

    @Test
    public void keepOnlineClearTellsOfLoginElsewhere() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        StandInLobby.clear(AppRun.standIn().member("player01"));
        awaitDialog(lobby.getString(R.string.disconnect_msg_login_else_where), 40);
    }

    @Test
    public void keepOnlineIsMaintainTellsOfMaintenance() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        StandIn server = AppRun.standIn();
        server.maintenance = true;
        try
        {
            awaitDialog(lobby.getString(R.string.systme_maintain_warining), 40);
        }
        finally
        {
            server.maintenance = false;
        }
    }

    @Test
    public void fdsDropShowsReconnectCoverUntilReconnected() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        View cover = find(lobby.getWindow().getDecorView(), lobby.getString(R.string.network_reconnecting));
        assertTrue(cover != null && !cover.isShown());
        StandInLobby.dropFds(AppRun.standIn(), AppRun.standIn().member("player01"));
        AppRun.await(cover::isShown, 60);
        // the next keep-online poll finds the FDS connection gone and connects again
        AppRun.await(() -> !cover.isShown(), 60);
    }

    @Test
    public void newIntentOpensItsPage() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        Intent intent = new Intent(lobby, NewMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("page_index", NewMainActivity.Tab.BANK.ordinal());
        intent.putExtra("dialog_title", "page message");
        lobby.startActivity(intent);
        TabHost tabs = lobby.findViewById(android.R.id.tabhost);
        AppRun.follow(lobby, a -> NewMainActivity.Tab.BANK.toString().equals(tabs.getCurrentTabTag()), a -> {
        }, 60);
        assertEquals(NewMainActivity.Tab.BANK.toString(), tabs.getCurrentTabTag());
        awaitDialog("page message", 10);
    }

    @Test
    public void bonusesPageBridgeChangesPage() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        // the start-up dialogs' chain first reaches its bulletin: coming back to the game tab replays
        // the chain's step, and a replay while the chain's own request is under way shows it twice
        AppRun.await(() -> lobby.getSupportFragmentManager().findFragmentByTag("NewProclamationFragmentDialog") != null, 60);
        TabHost tabs = lobby.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(NewMainActivity.Tab.BONUSES.ordinal()).performClick();
        AppRun.await(() -> {
            Fragment f = lobby.getSupportFragmentManager().findFragmentByTag(NewMainActivity.Tab.BONUSES.toString());
            return f != null && f.isResumed();
        }, 60);
        WebView page = (WebView) find(lobby.getSupportFragmentManager()
                .findFragmentByTag(NewMainActivity.Tab.BONUSES.toString()).getView(), WebView.class);
        assertEquals("https://127.0.0.1:" + AppRun.standIn().httpsPort() + "/Html/Static/HotEvent.html",
                shadowOf(page).getLastLoadedUrl());
        // the page's "start a game" (page 5), called as its script does, on a thread of its own
        Object bridge = shadowOf(page).getJavascriptInterface("MobileApp");
        java.lang.reflect.Method changePage = bridge.getClass().getMethod("webToSys_ChangePage", String.class);
        changePage.setAccessible(true);
        Thread script = new Thread(() -> {
            try
            {
                changePage.invoke(bridge, "5");
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalStateException(e);
            }
        });
        script.start();
        script.join(60000);
        AppRun.await(() -> NewMainActivity.Tab.GAME.toString().equals(tabs.getCurrentTabTag()), 60);
    }

    @Test
    public void gameTabShowsJackpotMarqueeAndWinnersPage() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        Fragment games = lobby.getSupportFragmentManager().findFragmentByTag(NewMainActivity.Tab.GAME.toString());
        LabelAtlasText grand = games.getView().findViewById(R.id.game_menu_jp_text_01);
        // the strip shows the stand-in's jackpot (GetJPInfo), with its share of the member's plays
        AppRun.await(() -> new DecimalFormat(",##0.00").format(StandInLobby.jackpot(9201)).equals(grand.getText()), 60);
        assertTrue(StandInLobby.jackpot(9201) > 10_000_000);
        // the marquee tells of the member's wins (GetMarquee, GetMarqueeForNewSlot)
        View marquee = games.getView().findViewById(R.id.newGameMenu_wmtv_marquee);
        AppRun.await(() -> AppRun.listTexts(marquee).stream().anyMatch(t -> t.startsWith("恭喜 玩家一號 在")), 60);
        // a tap on the strip opens MainSetting's WinnersJP page
        Thread.sleep(800);
        games.getView().findViewById(R.id.newGameMenu_jp_background_view).performClick();
        AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof WebViewDialogV2, 30);
        WebView page = ShadowDialog.getLatestDialog().findViewById(sgt.o8app.R.id.webview_wv_view);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://127.0.0.1:" + AppRun.standIn().httpsPort() + "/Html/Static/WinnersJP.html?productName="));
    }

    /** The first view of type under view, or null. */
    static View find(View view, Class<?> type)
    {
        if (type.isInstance(view))
        {
            return view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until a shown dialog shows text. */
    static void awaitDialog(String text, int seconds) throws InterruptedException
    {
        AppRun.await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs())
            {
                if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null)
                {
                    return true;
                }
            }
            return false;
        }, seconds);
    }

    /** The first shown text view (with text, if text is given), else null. */
    static View find(View view, String text)
    {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && (text == null || text.contentEquals(((TextView) view).getText())))
        {
            return view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }
}
