/*
 * Drives RetrievePasswordActivity from the login screen against AppRun's StandIn, with accounts
 * made by bound() and phones bound under 886. In phone mode the screen copies the typed phone into
 * et_input, and in account mode it takes an account name there. Its reclaim button opens
 * ReclaimPasswordActivity, whose chosen way comes back as a result. A new password, once sent,
 * replaces the member's password and equals the SMS text StandInAccounts keeps for the number.
 */
package sgt.o8app.ui.login;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import standin.StandIn;
import standin.StandInAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static sgt.o8app.ui.login.Screens.click;
import static sgt.o8app.ui.login.Screens.type;

/** Retrieving a password from the login screen, by phone or by account, and choosing how it is sent. */
@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordActivityTest
{
    @Test
    public void sendsNewPasswordBySmsToPhoneOfAccount() throws Exception
    {
        StandIn.Member member = bound("player05", "0912000005");
        RetrievePasswordActivity retrieve = open();
        // Typed without its leading zero; the next line shows that the screen adds it, so
        // "912000005" turns into "0912000005".
        type(retrieve, R.id.et_phone, "912000005");
        assertEquals("0912000005", ((TextView) retrieve.findViewById(R.id.et_input)).getText().toString());
        click(retrieve, R.id.btn_send);

        Screens.dialog(t -> t.equals("新密碼已發送至您的手機"));
        // bound() set the old password to "pass0005", so this shows that it was replaced.
        assertNotEquals("pass0005", member.password);
        assertEquals(member.password, StandInAccounts.sms("886", "0912000005"));
    }

    @Test
    public void findsAccountByNameAndPhone() throws Exception
    {
        StandIn.Member member = bound("player06", "0912000006");
        RetrievePasswordActivity retrieve = open();
        type(retrieve, R.id.et_phone, "0912000006");
        // ll_mode_account switches et_input from the copied phone to an account name.
        click(retrieve, R.id.ll_mode_account);
        type(retrieve, R.id.et_input, "player06");
        click(retrieve, R.id.btn_send);

        Screens.dialog(t -> t.equals("新密碼已發送至您的手機"));
        assertEquals(member.password, StandInAccounts.sms("886", "0912000006"));
    }

    @Test
    public void findsByPhoneAgainAfterAccountModeIsTurnedOff() throws Exception
    {
        StandIn.Member member = bound("player17", "0912000017");
        RetrievePasswordActivity retrieve = open();
        type(retrieve, R.id.et_phone, "0912000017");
        click(retrieve, R.id.ll_mode_account);
        // A second click turns account mode off again, and et_input is back to the phone.
        click(retrieve, R.id.ll_mode_account);
        assertEquals("0912000017", ((TextView) retrieve.findViewById(R.id.et_input)).getText().toString());
        click(retrieve, R.id.btn_send);

        Screens.dialog(t -> t.equals("新密碼已發送至您的手機"));
        assertEquals(member.password, StandInAccounts.sms("886", "0912000017"));
    }

    @Test
    public void showsServerRefusalOfEmailForAccountWithoutOne() throws Exception
    {
        StandIn.Member member = bound("player04", "0912000004");
        RetrievePasswordActivity retrieve = open();
        click(retrieve, R.id.btn_reclaim);
        ReclaimPasswordActivity reclaim = Screens.next(retrieve, ReclaimPasswordActivity.class);
        ListView ways = reclaim.findViewById(R.id.lv_way);
        // Item 1, the second way in lv_way, is picked by an item click with a view the adapter
        // makes on the spot.
        ways.performItemClick(ways.getAdapter().getView(1, null, ways), 1, 1);
        click(reclaim, R.id.title_bar_back);
        // ReclaimPasswordActivity was started for a result, so its result is handed back to
        // retrieve by hand before sending.
        Screens.result(reclaim, retrieve);

        type(retrieve, R.id.et_phone, "0912000004");
        click(retrieve, R.id.btn_send);
        Screens.dialog(t -> t.equals("此帳號未設定 E-Mail，請改用手機簡訊"));
        // The refusal left the password as bound() made it.
        assertEquals("pass0004", member.password);
    }

    private static StandIn.Member bound(String account, String phone) throws Exception
    {
        // The password takes the account's eighth character: "player05" gives "pass0005" and
        // "player17" gives "pass0007". A name shorter than eight characters throws
        // StringIndexOutOfBoundsException.
        StandIn.Member member = AppRun.standIn().addAccount(account, "pass000" + account.charAt(7), account, 1);
        StandInAccounts.bindPhone(member, "886", phone);
        return member;
    }

    private static RetrievePasswordActivity open() throws Exception
    {
        LoginActivity login = Screens.login();
        // Opens the retrieve screen from the link on the login screen that the app's start shows.
        click(login, R.id.retrieve_password);
        return Screens.next(login, RetrievePasswordActivity.class);
    }
}
