package sgt.o8app.ui.member;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.login.Screens;
import sgt.o8app.ui.settings.ChangePasswordActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The member page as the lobby opens it (the head icon of the game menu), against the stand-in; the
 * static helpers open it and its tabs for the other tests of the member pages.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberPortfolioActivityTest
{
    @Test
    public void headerShowsTheMemberAndRenamesIt() throws Exception
    {
        // player02 renames (a member renames once; the other tests are player01's)
        MemberPortfolioActivity page = open("player02", "pass5678");
        TextView name = page.findViewById(R.id.nameText);
        assertEquals("玩家二號", name.getText().toString());

        click(page.findViewById(R.id.bt_edit_data));
        ((EditText) page.findViewById(R.id.et_name)).setText("新暱稱");
        click(page.findViewById(R.id.bt_edit_data));
        assertTrue(dialogText().contains(page.getString(R.string.dialog_msg_change_nick_name)));
        click(latestDialog().findViewById(R.id.btn_dialog_confirm));

        AppRun.await(() -> "新暱稱".contentEquals(name.getText()), 60);
        assertEquals("新暱稱", AppRun.standIn().member("player02").nickName);
        // renamed once: the edit button is gone
        assertEquals(View.GONE, page.findViewById(R.id.bt_edit_data).getVisibility());
    }

    @Test
    public void aNicknameOfBlanksIsNotSent() throws Exception
    {
        MemberPortfolioActivity page = open();
        click(page.findViewById(R.id.bt_edit_data));
        ((EditText) page.findViewById(R.id.et_name)).setText("\u3000\u3000");
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(page.findViewById(R.id.bt_edit_data));

        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(page.getString(R.string.cancel), ((TextView) page.findViewById(R.id.bt_edit_data)).getText().toString());
        settle(2);
        assertEquals("玩家一號", AppRun.standIn().member("player01").nickName);
    }

    @Test
    public void vipTabShowsTheMemberCard() throws Exception
    {
        MemberPortfolioActivity page = open();
        Fragment card = tab(page, MemberPortfolioActivity.Tab.VIP);
        // the card's current level title and the lucky puzzle's year, from MemberCardDataNew2
        AppRun.await(() -> "VIP1".contentEquals(((TextView) card.getView().findViewById(R.id.member_vip_tv_charge)).getText()), 60);
        assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)),
                ((TextView) card.getView().findViewById(R.id.member_vip_tv_year)).getText().toString());

        // the card record tab takes the place of the rules and requirements
        click(card.getView().findViewById(R.id.member_vip_btn_record));
        assertEquals(View.VISIBLE, card.getView().findViewById(R.id.member_vip_rl_card_record).getVisibility());
        assertEquals(View.GONE, card.getView().findViewById(R.id.member_vip_rl_card_rule_and_requirement).getVisibility());
    }

    @Test
    public void dataTabChangesThePasswordForTheNextLogin() throws Exception
    {
        // an account of its own: the other tests log in with theirs
        AppRun.standIn().addAccount("changer01", "first1pass", "改密碼", 0);
        MemberPortfolioActivity page = open("changer01", "first1pass");
        Fragment data = tab(page, MemberPortfolioActivity.Tab.DATA);
        Fragment account = data.getChildFragmentManager().findFragmentByTag(MemberDataFragment.Tab.ACCOINT.name());
        assertEquals("changer01", ((TextView) account.getView().findViewById(R.id.text_member_account)).getText().toString());
        click(account.getView().findViewById(R.id.layout_change_password));
        Activity change = started(page, ChangePasswordActivity.class);

        // a wrong old password: the stand-in's message, and the form stays
        Screens.type(change, R.id.oldPasswordField, "wrong1pass");
        Screens.type(change, R.id.newPasswordField, "second2word");
        Screens.type(change, R.id.confirmPasswordField, "second2word");
        click(change.findViewById(R.id.submitButton));
        Screens.press(Screens.dialog("舊密碼錯誤"::equals), R.id.btn_dialog_single);
        assertFalse(change.isFinishing());

        Screens.type(change, R.id.oldPasswordField, "first1pass");
        click(change.findViewById(R.id.submitButton));
        Screens.press(Screens.dialog(change.getString(R.string.password_changed)::equals), R.id.btn_dialog_single);
        assertTrue(change.isFinishing());

        // the next login takes the new password (a refused login stays on LoginActivity)
        assertNotNull(AppRun.lobby("changer01", "second2word"));
    }

    @Test
    public void dataTabClosedBeforeTheLinkedAccountsReplyTakesTheReply() throws Exception
    {
        // player01's mobile links player02 too, so the reply shows the linked-accounts tab
        MemberPortfolioActivity page = open();
        TabHost host = page.findViewById(android.R.id.tabhost);
        host.getTabWidget().getChildTabViewAt(MemberPortfolioActivity.Tab.DATA.ordinal()).performClick();
        // the tab's fragment is made (and asks for the linked accounts), with nothing else run yet
        page.getSupportFragmentManager().executePendingTransactions();
        Fragment data = page.getSupportFragmentManager().findFragmentByTag(MemberPortfolioActivity.Tab.DATA.name());
        View correlate = ((TabHost) data.getView().findViewById(android.R.id.tabhost)).getTabWidget()
                .getChildTabViewAt(MemberDataFragment.Tab.CORRELATE.ordinal());

        // the member leaves the page at once: it closes before the reply comes
        assertEquals(View.GONE, correlate.getVisibility());
        page.findViewById(R.id.img_back).performClick();
        assertTrue(page.isFinishing());
        // (called here on the main thread: runOnMainSync would first run what the looper holds)
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(page);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(page);
        assertNull(data.getActivity());
        AppRun.await(() -> correlate.getVisibility() == View.VISIBLE, 60);
    }

    @Test
    public void honorTabListsTheWinsAndOpensTheReplay() throws Exception
    {
        MemberPortfolioActivity page = open();
        Fragment honor = tab(page, MemberPortfolioActivity.Tab.HONORLIST);
        Fragment wins = honor.getChildFragmentManager().findFragmentByTag(HonorFragment.Tab.YINGFEN.name());
        ListView list = wins.getView().findViewById(R.id.honor_list);
        // the header row, then the member's winning plays by amount (StandInMember: 2001, then 1001)
        AppRun.await(() -> rows(list) != null && rows(list).getCount() == 3, 60);
        View row = row(list, 1);
        assertEquals("水果盤", ((TextView) row.findViewById(R.id.team_name)).getText().toString());

        click(row.findViewById(R.id.title_layout));
        Activity replay = started(page, VideoWebViewActivity.class);
        assertTrue(replay.getIntent().getStringExtra("url").contains("/Html/Replay/2001_"));

        // the second tab: the same wins by the rate of win to stake
        click(((TabHost) honor.getView().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(HonorFragment.Tab.BEILYU.ordinal()));
        ListView rates = honor.getChildFragmentManager().findFragmentByTag(HonorFragment.Tab.BEILYU.name()).getView().findViewById(R.id.listLargeGroup);
        AppRun.await(() -> rows(rates) != null && rows(rates).getCount() == 3, 60);
        assertEquals("水果盤", ((TextView) row(rates, 1).findViewById(R.id.txtGameName)).getText().toString());
    }

    @Test
    public void tableGameDetailPagesThePointRecords() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        String today = new java.text.SimpleDateFormat("yyyy/MM/dd", java.util.Locale.US).format(new java.util.Date());
        Intent intent = new Intent(lobby, TableGameDetailActivity.class)
                .putExtra("GameName", "麻將").putExtra("GameID", 1001).putExtra("PointType", 2)
                .putExtra("StartDate", today + " 00:00:00").putExtra("EndDate", today + " 23:59:59");
        Activity detail = AppRun.create(intent);
        ListView list = detail.findViewById(R.id.list_view);
        AppRun.await(() -> rows(list) != null && rows(list).getCount() > 0, 60);
        // the stake and the win of today's play of 1001
        assertEquals(2, rows(list).getCount());
        assertEquals("麻將 " + today, ((TextView) row(list, 0).findViewById(R.id.record_description)).getText().toString());
    }

    @Test
    public void vipRecordShowsTheYearOfTheCards() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        Activity record = AppRun.create(new Intent(lobby, VipRecordActivity.class).putExtra("year", "2026"));
        assertEquals("2026", ((TextView) record.findViewById(R.id.yearText)).getText().toString());
        assertTrue(texts(record.getWindow().getDecorView()).contains("卡別紀錄"));
    }

    // ---- helpers for the member pages' tests

    /** Signs in as player01 and opens the member page from the lobby's head icon. */
    public static MemberPortfolioActivity open() throws Exception
    {
        return open("player01", "pass1234");
    }

    public static MemberPortfolioActivity open(String account, String password) throws Exception
    {
        NewMainActivity lobby = AppRun.lobby(account, password);
        settle(1);
        lobby.findViewById(R.id.newGameMenu_iv_headIcon).performClick();
        MemberPortfolioActivity page = (MemberPortfolioActivity) started(lobby, MemberPortfolioActivity.class);
        settle(2);
        return page;
    }

    /** The row of the list at the adapter's position, as shown (or as the adapter makes it). */
    public static View row(ListView list, int position)
    {
        View shown = list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        return shown != null ? shown : rows(list).getView(position, null, list);
    }

    /** The list's own adapter (without the header and footer views a list view adds), or null. */
    public static android.widget.ListAdapter rows(ListView list)
    {
        android.widget.ListAdapter adapter = list.getAdapter();
        return adapter instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Presses the tab's header and returns its fragment. */
    public static Fragment tab(MemberPortfolioActivity page, MemberPortfolioActivity.Tab tab) throws Exception
    {
        TabHost host = page.findViewById(android.R.id.tabhost);
        click(host.getTabWidget().getChildTabViewAt(tab.ordinal()));
        settle(2);
        Fragment fragment = page.getSupportFragmentManager().findFragmentByTag(tab.name());
        assertNotNull(tab.name(), fragment);
        return fragment;
    }

    /** The next activity of type that from started (for a result or not), created. */
    public static Activity started(Activity from, Class<? extends Activity> type)
    {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null)
        {
            if (next.intent.getComponent() != null && type.getName().equals(next.intent.getComponent().getClassName()))
            {
                return AppRun.create(next.intent);
            }
        }
        fail(type.getSimpleName() + " was not started");
        return null;
    }

    /** Hands the finished activity's result back to the activity that started it with intent. */
    public static void result(Activity caller, Activity finished)
    {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** A tap, after the app's guard against rapid taps (700 ms) has passed. */
    public static void click(View view) throws Exception
    {
        settle(1);
        assertTrue(view.performClick());
        settle(1);
    }

    /** Lets real time and the main looper's clock run on together. */
    public static void settle(int seconds) throws Exception
    {
        for (int i = 0; i < seconds * 10; i++)
        {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    public static Dialog latestDialog()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** The texts of the dialogs on screen. */
    public static String dialogText()
    {
        StringBuilder out = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs())
        {
            if (d.isShowing())
            {
                out.append(texts(d.getWindow().getDecorView()));
            }
        }
        return out.toString();
    }

    /** The visible texts under view, one a line. */
    public static String texts(View view)
    {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE)
        {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    static void assertNoDialogWith(String text)
    {
        assertFalse(dialogText().contains(text));
    }
}
