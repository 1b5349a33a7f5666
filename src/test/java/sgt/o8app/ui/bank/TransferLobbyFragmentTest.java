/*
 * Exercises the bank's transfer pages with the server's members player01 and player02. The tests
 * cover the form with its fee and locked points, and the transfer center's cancel, agree and
 * SMS-confirm flows. Transfers not made through the form are put on the server with
 * StandInTransfer.send. Navigation presses tab indicators found by their text (open, press,
 * indicator). List rows are reached after populateItems lays them out (row), and dialogs are
 * matched by a text before one of their buttons is pressed. Server replies arrive asynchronously,
 * so every step waits with AppRun.await, up to 60.
 */
package sgt.o8app.ui.bank;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import standin.StandIn;
import standin.StandInTransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransferLobbyFragmentTest
{
    @Test
    public void formChecksThenSendsTheTransferWithItsFee() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        StandIn.Member me = AppRun.standIn().member("player01"), to = AppRun.standIn().member("player02");
        double balance = me.points;
        open(lobby, TransferLobbyFragment.Tab.TRANSFER);
        // The remaining count reading the unlimited text shows that the form's limits have come
        // from the server, so the form is ready.
        AppRun.await(() -> lobby.findViewById(R.id.transfer_remaining_count) != null && ((TextView) lobby.findViewById(R.id.transfer_remaining_count))
                .getText().toString().equals(lobby.getString(R.string.transfer_limit_unlimited)), 60);

        EditText recipient = lobby.findViewById(R.id.transfer_recipient_edit), amount = lobby.findViewById(R.id.transfer_amount_edit);
        View send = lobby.findViewById(R.id.transfer_out_button);
        // The recipient is typed by nickname, as a user would enter it.
        recipient.setText(to.nickName);
        // no amount: the form's own check keeps the button off
        assertFalse(send.isEnabled());

        // the whole balance: with the fee above it, the server refuses
        amount.setText(String.format("%.0f", balance));
        // The fee is 1.5% of the amount rounded up: for 2000 it is ceil(30.0) = 30, and for a
        // balance of 1001 it would be ceil(15.015) = 16.
        assertEquals(lobby.getString(R.string.fee_format, (int) Math.ceil(balance * 1.5 / 100)),
                ((TextView) lobby.findViewById(R.id.transfer_fee)).getText().toString());
        // The button enables only after the form rechecks its fields, so the test waits rather
        // than asserting at once.
        AppRun.await(send::isEnabled, 60);
        send.performClick();
        // The single-button dialog carries the server's refusal; pressing it closes the dialog
        // before the next try.
        press("點數不足，轉帳金額加手續費超過您的餘額", R.id.btn_dialog_single);

        // a user's pace: the form drops a press within 700 ms of the last one
        long later = System.currentTimeMillis() + 1000;
        // AppRun.await is used as a one-second wait here, so the next press is not dropped by the
        // form's 700 ms guard.
        AppRun.await(() -> System.currentTimeMillis() > later, 60);
        amount.setText("2000");
        AppRun.await(send::isEnabled, 60);
        send.performClick();
        // The confirmation dialog names the recipient, and its right button sends the transfer.
        press(to.nickName, R.id.item_dialog_button_right);
        press(lobby.getString(R.string.dialog_message_initiate_transfer_success), R.id.btn_dialog_single);
        // The sender loses the 2000 plus the 30 fee at once; the 0.001 delta absorbs double
        // rounding.
        assertEquals(balance - 2000 - 30, me.points, 0.001);

        // until confirmed, amount and fee are locked: the form shows them, its link lists each open transfer
        TextView locked = lobby.findViewById(R.id.transfer_lock_point);
        // "--" is the placeholder the field shows until the locked total arrives.
        AppRun.await(() -> locked.isShown() && !locked.getText().toString().contains("--"), 60);
        // Stripping every non-digit turns a grouped text such as "2,030" into 2030; at least 2030
        // is asserted because other open transfers of player01 also count.
        long total = Long.parseLong(locked.getText().toString().replaceAll("\\D", ""));
        assertTrue(String.valueOf(total), total >= 2030);
        long again = System.currentTimeMillis() + 1000;
        AppRun.await(() -> System.currentTimeMillis() > again, 60);
        // The link is pressed after a second wait, so the click guard does not drop it.
        lobby.findViewById(R.id.transfer_lock_link).performClick();
        Activity detail = AppRun.next(lobby);
        assertTrue(String.valueOf(detail), detail instanceof TransferLockDetailActivity);
        ListView entries = detail.findViewById(R.id.freeze_points_list);
        // More items than header views means at least one locked entry is listed.
        AppRun.await(() -> entries.getAdapter() != null && entries.getAdapter().getCount() > entries.getHeaderViewsCount(), 60);
        shadowOf(entries).populateItems();
        List<String> shown = AppRun.listTexts(entries);
        // The entry amount appears grouped as "2,030", and the total is formatted with %,d the
        // same way, so 2030 reads "2,030".
        assertTrue(shown.toString(), shown.contains("2,030") && shown.toString().contains("的點數共 " + String.format("%,d", total) + " 點"));
    }

    @Test
    public void recordListsTheSendersTransferGoingOut() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        StandIn.Member me = AppRun.standIn().member("player01"), to = AppRun.standIn().member("player02");
        // The 300-point transfer is put on the server directly, so the center has a sent row to
        // cancel.
        StandInTransfer.send(AppRun.standIn(), me, to, 300);
        open(lobby, TransferLobbyFragment.Tab.CENTER);

        // the sender cancels it in the center, which ends it
        row(lobby, R.id.sentRecordList, R.id.cancel_btn).performClick();
        press(lobby.getString(R.string.are_you_sure_to_cancel), R.id.btn_dialog_confirm);
        // The hint dialog is matched by class simple name and dismissed, so it cannot cover the
        // record tab pressed next.
        AppRun.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("ImageHintDialog"), 60);
        ShadowDialog.getLatestDialog().dismiss();

        // the record: to the receiver, the amount going out
        press(lobby, lobby.getString(R.string.transfer_record));
        // The adapter can refill between polls, so rows are laid out again on each try until one
        // holds both the receiver's nickname and -300.
        AppRun.await(() -> {
            ListView records = lobby.findViewById(R.id.transfer_record);
            if (records == null || !records.isShown() || records.getAdapter() == null)
            {
                return false;
            }
            shadowOf(records).populateItems();
            for (int i = 0; i < records.getChildCount(); i++)
            {
                List<String> row = AppRun.listTexts(records.getChildAt(i));
                if (row.contains(to.nickName) && row.contains("-300"))
                {
                    return true;
                }
            }
            return false;
        }, 60);
    }

    @Test
    public void centerConfirmsTheTransferWithTheSmsCode() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        StandIn.Member me = AppRun.standIn().member("player01"), to = AppRun.standIn().member("player02");
        // 2000 is above the amount that needs the sender's SMS confirmation.
        StandInTransfer.send(AppRun.standIn(), me, to, 2000);
        open(lobby, TransferLobbyFragment.Tab.CENTER);

        // above the limit the sender confirms: a wrong code first, then the one the SMS brought
        confirm(lobby, me, "wrong");
        press("驗證碼錯誤", R.id.btn_dialog_single);
        // A null code makes confirm type the code the server sent by SMS.
        confirm(lobby, me, null);
        // The success text shows the amount grouped as "2,000" with the receiver's nickname.
        press(lobby.getString(R.string.transfer_success_message, "2,000", to.nickName), R.id.btn_dialog_single);
    }

    @Test
    public void receiverAgreesAndGetsThePoints() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        StandIn.Member me = AppRun.standIn().member("player01"), from = AppRun.standIn().member("player02");
        double balance = me.points;
        // player02 sends 500 to player01 here, so the agree button appears in player01's received
        // list.
        StandInTransfer.send(AppRun.standIn(), from, me, 500);
        open(lobby, TransferLobbyFragment.Tab.CENTER);

        row(lobby, R.id.recivedRecordList, R.id.agree_btn).performClick();
        // Exact equality holds because the server's member object is credited the whole 500.
        AppRun.await(() -> me.points == balance + 500, 60);
        AppRun.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("ImageHintDialog"), 60);
    }

    @Test
    public void presetRecipientThatTheUserCacheLacksStillOpensTheForm() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        // a member the lobby has not met (no friend, no chat), so the user cache lacks its nickname
        StandIn.Member to = AppRun.standIn().addAccount("stranger" + System.nanoTime() % 1000000, "pass1234", "陌生人", 1);
        // the screens the start path opened are not this test's
        while (shadowOf(lobby).getNextStartedActivity() != null | shadowOf(lobby).getNextStartedActivityForResult() != null)
        {
        }
        // what a personal card's transfer button sends (WebViewDialogV2.openTransfer)
        lobby.startActivity(new Intent(lobby, NewMainActivity.class).putExtra("transfer_target", to.nickName)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("page_index", NewMainActivity.Tab.BANK.ordinal())
                .putExtra("sub_page_index", NewBankFragment.Tab.TRANSFER.ordinal())
                .putExtra("sub_page_index_2", TransferLobbyFragment.Tab.TRANSFER.ordinal()));
        // follow stops once the lobby has shown the transfer form's recipient field.
        AppRun.follow(lobby, a -> lobby.findViewById(R.id.transfer_recipient_edit) != null, a -> { }, 60);

        AppRun.await(() -> lobby.findViewById(R.id.transfer_remaining_count) != null && ((TextView) lobby.findViewById(R.id.transfer_remaining_count))
                .getText().toString().equals(lobby.getString(R.string.transfer_limit_unlimited)), 60);
        // The form shows the preset nickname even though the user cache has no entry for it.
        assertEquals(to.nickName, ((EditText) lobby.findViewById(R.id.transfer_recipient_edit)).getText().toString());
    }

    /** The BANK tab's transfer page at tab, opened by pressing the tabs (lobby, bank, transfer lobby). */
    private static void open(NewMainActivity lobby, TransferLobbyFragment.Tab tab) throws Exception
    {
        TabHost tabs = lobby.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(NewMainActivity.Tab.BANK.ordinal()).performClick();
        press(lobby, lobby.getString(R.string.bank_page_tab_transfer));
        // Only CENTER needs the extra press; the transfer tab is the page the bank's transfer tab
        // already shows.
        if (tab == TransferLobbyFragment.Tab.CENTER)
        {
            press(lobby, lobby.getString(R.string.transfer_center));
        }
    }

    /** Presses the shown tab indicator labelled label. */
    private static void press(NewMainActivity lobby, String label) throws Exception
    {
        // The click is made inside the predicate, so it happens once and only after the indicator
        // is both found and shown.
        AppRun.await(() -> {
            View indicator = indicator(lobby.getWindow().getDecorView(), label);
            if (indicator == null || !indicator.isShown())
            {
                return false;
            }
            indicator.performClick();
            return true;
        }, 60);
    }

    private static View indicator(View view, String label)
    {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            View child = ((ViewGroup) view).getChildAt(i);
            // Inside a TabWidget a child matches when its trimmed texts equal the label exactly; a
            // non-matching child, and any child outside a TabWidget, is searched depth first.
            View found = view instanceof TabWidget && label.equals(AppRun.texts(child).trim()) ? child : indicator(child, label);
            if (found != null)
            {
                return found;
            }
        }
        // A view that is not a ViewGroup, or a tree with no match, yields null.
        return null;
    }

    /** Presses the sent row's agree button and its ItemDialog, and types code (or the SMS's) into TransferInputDialog. */
    private static void confirm(NewMainActivity lobby, StandIn.Member me, String code) throws Exception
    {
        row(lobby, R.id.sentRecordList, R.id.agree_btn).performClick();
        // Amounts above the limit first show an ItemDialog whose right button leads on to the code
        // input.
        press(lobby.getString(R.string.over_amount), R.id.item_dialog_button_right);
        // A one-element array gives the lambdas a flag they can set, so follow stops at the lobby
        // only after the code has been typed, not before the input dialog opens.
        boolean[] typed = new boolean[1];
        Activity back = AppRun.follow(lobby, a -> typed[0] && a == lobby, a -> {
            if (a instanceof TransferInputDialog)
            {
                ((EditText) a.findViewById(R.id.verification_code_input))
                        .setText(code != null ? code : StandInTransfer.sms(me));
                a.findViewById(R.id.confirm_button).performClick();
                typed[0] = true;
            }
        }, 60);
        // follow must come back to the lobby itself once the input dialog finishes.
        assertEquals(lobby, back);
        // as on a device, the lobby resumes when the dialog-style activity has gone (follow does not pause its caller)
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(lobby);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(lobby);
        });
    }

    /** The button (agree or cancel) of the first row of the list that shows one, once the list has it. */
    private static View row(NewMainActivity lobby, int list, int id) throws Exception
    {
        View[] button = new View[1];
        AppRun.await(() -> {
            ListView view = lobby.findViewById(list);
            if (view == null || !view.isShown())
            {
                return false;
            }
            shadowOf(view).populateItems();
            // The loop stops at the first visible button; rows without it, or with it hidden, are
            // skipped.
            for (int i = 0; i < view.getChildCount() && button[0] == null; i++)
            {
                View b = view.getChildAt(i).findViewById(id);
                // A hidden button counts as none, so a later row can still supply one.
                button[0] = b != null && b.getVisibility() == View.VISIBLE ? b : null;
            }
            return button[0] != null;
        }, 60);
        return button[0];
    }

    /** Waits for a shown dialog with text and presses its button. */
    private static void press(String text, int button) throws Exception
    {
        Dialog[] found = new Dialog[1];
        AppRun.await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs())
            {
                // Only showing dialogs are matched, by a substring anywhere in their views, so an
                // earlier closed dialog with the same text is passed over.
                if (dialog.isShowing() && has(dialog.getWindow().getDecorView(), text))
                {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        }, 60);
        View b = found[0].findViewById(button);
        // A null button would mean the dialog with the text has no such id.
        assertNotEquals(null, b);
        b.performClick();
    }

    private static boolean has(View view, String text)
    {
        // A TextView matches when its text contains the wanted text, not only when it equals it;
        // otherwise the search goes down through each child.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
        {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            if (has(((ViewGroup) view).getChildAt(i), text))
            {
                return true;
            }
        }
        return false;
    }
}
