/*
 * Creates an account whose password is expired and whose phone is bound, then logs in so that the
 * reply of 39 opens ForceChangePasswordActivity. The first test enters a new password twice,
 * requests an SMS code, types the code StandInAccounts issued and submits, reaching the lobby. The
 * StandIn member's password must then be the new one. The second test shows that a new password
 * equal to the old one is refused as it is typed and keeps the send button off.
 */
package sgt.o8app.ui.login;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import standin.StandIn;
import standin.StandInAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static sgt.o8app.ui.login.Screens.click;
import static sgt.o8app.ui.login.Screens.type;

/** The password change that a login answered with 39 forces, with an SMS code, then the login with the new password. */
@RunWith(RobolectricTestRunner.class)
public class ForceChangePasswordActivityTest
{
    @Test
    public void changesExpiredPasswordWithSmsCodeAndLogsInToLobby() throws Exception
    {
        // expired binds the phone, so the SMS code below can be sent to it.
        StandIn.Member member = expired("player07", "old7pass", "0912000007");
        ForceChangePasswordActivity change = open("player07", "old7pass");
        type(change, R.id.newPasswordEdit, "new7word");
        type(change, R.id.confirmPasswordEdit, "new7word");
        click(change, R.id.sendCodeButton);
        EditText old = change.findViewById(R.id.oldPasswordEdit);
        // The old password field turning disabled is the sign that the send was handled.
        AppRun.await(() -> !old.isEnabled(), 60);
        // The code is read from StandInAccounts for the same country code and phone, as a player
        // would read it from the SMS.
        type(change, R.id.verificationCodeEdit, StandInAccounts.sms("886", "0912000007"));
        Screens.pause();
        click(change, R.id.title_bar_right);

        Screens.next(change, NewMainActivity.class);
        // The StandIn member's password now reads the new one.
        assertEquals("new7word", member.password);
    }

    @Test
    public void newPasswordEqualToOldIsRefused() throws Exception
    {
        expired("player08", "old8pass", "0912000008");
        ForceChangePasswordActivity change = open("player08", "old8pass");
        type(change, R.id.newPasswordEdit, "old8pass");
        // The refusal appears on typing, before any send.
        assertEquals("新密碼不可與舊密碼相同", ((TextView) change.findViewById(R.id.newPasswordError)).getText().toString());
        // With the refusal shown, the send button stays disabled, so no code can be requested.
        assertFalse(change.findViewById(R.id.sendCodeButton).isEnabled());
    }

    /**
     * Makes the account, binds its phone under code 886 and expires its password, so its next
     * login is answered with 39.
     */
    private static StandIn.Member expired(String account, String password, String phone) throws Exception
    {
        StandIn.Member member = AppRun.standIn().addAccount(account, password, account, 1);
        StandInAccounts.bindPhone(member, "886", phone);
        StandInAccounts.expirePassword(member);
        return member;
    }

    /** Logs in on the login screen; the stand-in answers 39 and the app opens the change. */
    private static ForceChangePasswordActivity open(String account, String password) throws Exception
    {
        LoginActivity login = Screens.login();
        AppRun.logIn(login, account, password);
        // The login leads straight to the change screen.
        ForceChangePasswordActivity change = Screens.next(login, ForceChangePasswordActivity.class);
        // The screen must show the account that logged in.
        assertEquals(account, ((TextView) change.findViewById(R.id.accountText)).getText().toString());
        return change;
    }
}
