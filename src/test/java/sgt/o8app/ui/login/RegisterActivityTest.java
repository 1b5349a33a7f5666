/*
 * Drives registration through the real activities against AppRun's StandIn. The path runs from
 * phone and SMS code on RegisterActivity, to account and password on ProfileActivity, then to
 * RosterImportActivity and the lobby. The same RegisterActivity also binds a phone to a guest or
 * an unbound member, when opened from the member page instead of the pre-login page. The static
 * helpers sendCode, registerUntilContacts and bindPhoneFromMemberPage are shared with
 * ProfileActivityTest and RosterImportActivityTest.
 */
package sgt.o8app.ui.login;

import android.widget.EditText;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.PreloadActivity;
import sgt.o8app.ui.member.MemberDataFragment;
import sgt.o8app.ui.member.MemberPortfolioActivity;
import sgt.o8app.ui.member.MemberPortfolioActivityTest;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import standin.StandIn;
import standin.StandInAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static sgt.o8app.ui.login.Screens.click;
import static sgt.o8app.ui.login.Screens.type;

/** Registering by phone and SMS code from the pre-login page, and binding a phone to a guest account. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest
{
    @Test
    public void registersByPhoneAndCodeThenChoosesAccountAndReachesLobby() throws Exception
    {
        // Each registering test uses a phone of its own, so an earlier binding never makes the
        // server refuse the number.
        RosterImportActivity roster = registerUntilContacts("0912000001", "newbie01", "qwer5678");
        // Pressing the roster's action button with no contact chosen still leads on to the lobby.
        click(roster, R.id.roster_action_button);
        Screens.next(roster, NewMainActivity.class);
        StandIn.Member member = AppRun.standIn().member("newbie01");
        assertNotNull(member);
        // The phone is stored with its country code and without the leading zero: "0912000001"
        // becomes "886" followed by "912000001".
        assertEquals("886912000001", StandInAccounts.phoneOf(member));
    }

    @Test
    public void bindsPhoneOfGuestAndGivesItAccountAndPassword() throws Exception
    {
        PreloadActivity preload = Screens.preload();
        // The free button signs in as a guest, whose account name the app keeps under
        // ProfileKeys.account with the "@guest" suffix checked below.
        click(preload, R.id.preload_btn_free);
        NewMainActivity lobby = Screens.next(preload, NewMainActivity.class);
        String guest = ModelHelper.getString(GlobalModel.ProfileKeys.account);
        assertTrue(guest, guest.endsWith("@guest"));
        RegisterActivity register = bindPhoneFromMemberPage(lobby);
        sendCode(register, "0912000003");
        click(register, R.id.title_bar_right);

        ProfileActivity profile = Screens.next(register, ProfileActivity.class);
        type(profile, R.id.et_input_account, "bound03");
        type(profile, R.id.et_password, "zxcv3579");
        type(profile, R.id.et_confirm_password, "zxcv3579");
        click(profile, R.id.title_bar_right);

        // the lobby starts the app again, which signs in with the account just chosen
        Activity again = AppRun.follow(lobby, a -> a instanceof NewMainActivity && a != lobby, a -> {
        }, 60);
        // If follow gives up before a second lobby appears, the activity it returns fails this
        // check, and its name is the message.
        assertTrue(String.valueOf(again), again instanceof NewMainActivity && again != lobby);
        assertEquals("bound03", ModelHelper.getString(GlobalModel.ProfileKeys.account));
        StandIn.Member member = AppRun.standIn().member("bound03");
        assertNotNull(member);
        assertEquals("zxcv3579", member.password);
        assertEquals("886912000003", StandInAccounts.phoneOf(member));
        // Binding the phone, account and password to bound03 leaves no account under the guest's
        // name.
        assertEquals(null, AppRun.standIn().member(guest));
    }

    @Test
    public void bindsPhoneOfRegisteredMemberWhoThenLogsInAgainToTheLobby() throws Exception
    {
        // Clearing mobileBound gives a registered member with no phone, which the assertions below
        // expect to be set once the binding is done.
        AppRun.standIn().addAccount("unbound04", "asdf2468", "未綁定四號", 1).mobileBound = false;
        NewMainActivity lobby = AppRun.lobby("unbound04", "asdf2468");
        RegisterActivity register = bindPhoneFromMemberPage(lobby);
        sendCode(register, "0912000004");
        click(register, R.id.title_bar_right);

        // the binding logs the member in again (InitializeActivity), then offers the contacts import
        RosterImportActivity roster = Screens.next(register, RosterImportActivity.class);
        StandIn.Member member = AppRun.standIn().member("unbound04");
        assertEquals("886912000004", StandInAccounts.phoneOf(member));
        assertTrue(member.mobileBound);
        assertTrue(ModelHelper.getBoolean(GlobalModel.ProfileKeys.isAuthMobile));
        click(roster, R.id.roster_action_button);
        // Unlike the guest case, no new lobby is started: the roster returns to the very lobby
        // instance the member was on.
        assertSame(lobby, Screens.next(roster, NewMainActivity.class));
    }

    @Test
    public void showsServerRefusalOfPhoneAlreadyRegistered() throws Exception
    {
        // player02 now holds 0912000002, so asking for a code for that number is refused.
        StandInAccounts.bindPhone(AppRun.standIn().member("player02"), "886", "0912000002");
        RegisterActivity register = Screens.register();
        type(register, R.id.et_register_phone_input, "0912000002");
        click(register, R.id.bt_register_send_sms);
        // The first dialog is the number confirmation, accepted whatever its title; the refusal
        // comes as a second dialog.
        Screens.press(Screens.dialog(t -> true), R.id.btn_dialog_confirm);

        Screens.dialog(t -> t.equals("此手機號碼已註冊，請直接登入"));
        // The code field stays disabled after a refusal; sendCode waits on the same field being
        // enabled in the success case.
        assertFalse(register.findViewById(R.id.et_register_verification_code_input).isEnabled());
    }

    @Test
    public void sendsNoSmsForPhoneShorterThanTwoDigits() throws Exception
    {
        RegisterActivity register = Screens.register();
        type(register, R.id.et_register_phone_input, "9");
        // One digit leaves the send button off and two turn it on, so the limit lies between one
        // and two characters.
        assertFalse(register.findViewById(R.id.bt_register_send_sms).isEnabled());
        type(register, R.id.et_register_phone_input, "91");
        assertTrue(register.findViewById(R.id.bt_register_send_sms).isEnabled());
    }

    /** The member page's account tab, opened from the lobby's head icon: its "bind phone" answer opens registration. */
    static RegisterActivity bindPhoneFromMemberPage(NewMainActivity lobby) throws Exception
    {
        // MemberPortfolioActivityTest.click settles the looper before and after the tap, which the
        // app's rapid-tap guard needs.
        MemberPortfolioActivityTest.click(lobby.findViewById(R.id.newGameMenu_iv_headIcon));
        MemberPortfolioActivity page = Screens.next(lobby, MemberPortfolioActivity.class);
        Fragment data = MemberPortfolioActivityTest.tab(page, MemberPortfolioActivity.Tab.DATA);
        // The account tab is a child fragment of the data tab, found by the name of
        // MemberDataFragment.Tab.ACCOINT.
        Fragment account = data.getChildFragmentManager().findFragmentByTag(MemberDataFragment.Tab.ACCOINT.name());
        MemberPortfolioActivityTest.click(account.getView().findViewById(R.id.lottie_animation_view));
        // The answer dialog is confirmed without checking its title.
        Screens.press(Screens.dialog(t -> true), R.id.btn_dialog_confirm);
        // RegisterActivity is followed from the member page, which started it, not from the lobby.
        return Screens.next(page, RegisterActivity.class);
    }

    /** Registers from the pre-login page by phone and SMS code with account and password, up to the contacts import it offers. */
    static RosterImportActivity registerUntilContacts(String phone, String account, String password) throws Exception
    {
        RegisterActivity register = Screens.register();
        sendCode(register, phone);
        // title_bar_right submits the verified code and moves on to ProfileActivity.
        click(register, R.id.title_bar_right);
        ProfileActivity profile = Screens.next(register, ProfileActivity.class);
        type(profile, R.id.et_input_account, account);
        type(profile, R.id.et_password, password);
        type(profile, R.id.et_confirm_password, password);
        click(profile, R.id.title_bar_right);
        // The same password goes into both fields, so the confirmation check passes and register
        // is accepted.
        return Screens.next(profile, RosterImportActivity.class);
    }

    /** Types the phone, confirms the number, and types the code that the stand-in "sent" to it. */
    static void sendCode(RegisterActivity register, String phone) throws Exception
    {
        type(register, R.id.et_register_phone_input, phone);
        click(register, R.id.bt_register_send_sms);
        // Accepts the number-confirmation dialog, which is what actually sends the request.
        Screens.press(Screens.dialog(t -> true), R.id.btn_dialog_confirm);
        EditText code = register.findViewById(R.id.et_register_verification_code_input);
        // The field is enabled only once the send went through, so the SMS text below is read only
        // after it exists; on a refusal the field stays off and the wait runs out.
        AppRun.await(code::isEnabled, 60);
        // The number is passed in its local form, and the country code is given separately.
        code.setText(StandInAccounts.sms("886", phone));
    }
}
