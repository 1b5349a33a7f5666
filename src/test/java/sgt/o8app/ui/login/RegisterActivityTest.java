package sgt.o8app.ui.login;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.PreloadActivity;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import standin.StandIn;
import standin.StandInAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
        PreloadActivity preload = Screens.preload();
        click(preload, R.id.preload_btn_register);
        RegisterActivity register = Screens.next(preload, RegisterActivity.class);
        sendCode(register, "0912000001");
        click(register, R.id.title_bar_right);

        ProfileActivity profile = Screens.next(register, ProfileActivity.class);
        type(profile, R.id.et_input_account, "newbie01");
        type(profile, R.id.et_password, "qwer5678");
        type(profile, R.id.et_confirm_password, "qwer5678");
        click(profile, R.id.title_bar_right);

        RosterImportActivity roster = Screens.next(profile, RosterImportActivity.class);
        click(roster, R.id.roster_action_button);
        Screens.next(roster, NewMainActivity.class);
        StandIn.Member member = AppRun.standIn().member("newbie01");
        assertNotNull(member);
        assertEquals("886912000001", StandInAccounts.phoneOf(member));
    }

    @Test
    public void bindsPhoneOfGuestAndGivesItAccountAndPassword() throws Exception
    {
        PreloadActivity preload = Screens.preload();
        click(preload, R.id.preload_btn_free);
        NewMainActivity lobby = Screens.next(preload, NewMainActivity.class);
        String guest = ModelHelper.getString(GlobalModel.ProfileKeys.account);
        assertTrue(guest, guest.endsWith("@guest"));
        // as the member page's "bind phone" answer opens it
        Intent intent = new Intent(lobby, RegisterActivity.class);
        intent.putExtra("is_register", false);
        intent.putExtra("account", guest);
        intent.putExtra("account_existed", true);
        intent.putExtra("source_id", ModelHelper.getInt(GlobalModel.ProfileKeys.loginSource));
        lobby.startActivity(intent);
        RegisterActivity register = Screens.next(lobby, RegisterActivity.class);
        sendCode(register, "0912000003");
        click(register, R.id.title_bar_right);

        ProfileActivity profile = Screens.next(register, ProfileActivity.class);
        type(profile, R.id.et_input_account, "bound03");
        type(profile, R.id.et_password, "zxcv3579");
        type(profile, R.id.et_confirm_password, "zxcv3579");
        click(profile, R.id.title_bar_right);

        AppRun.await(profile::isFinishing, 60);
        StandIn.Member member = AppRun.standIn().member("bound03");
        assertNotNull(member);
        assertEquals("zxcv3579", member.password);
        assertEquals("886912000003", StandInAccounts.phoneOf(member));
        assertEquals(null, AppRun.standIn().member(guest));
    }

    @Test
    public void showsServerRefusalOfPhoneAlreadyRegistered() throws Exception
    {
        StandInAccounts.bindPhone(AppRun.standIn().member("player02"), "886", "0912000002");
        PreloadActivity preload = Screens.preload();
        click(preload, R.id.preload_btn_register);
        RegisterActivity register = Screens.next(preload, RegisterActivity.class);
        type(register, R.id.et_register_phone_input, "0912000002");
        click(register, R.id.bt_register_send_sms);
        Screens.press(Screens.dialog(t -> true), R.id.btn_dialog_confirm);

        Screens.dialog(t -> t.equals("此手機號碼已註冊，請直接登入"));
        assertFalse(register.findViewById(R.id.et_register_verification_code_input).isEnabled());
    }

    @Test
    public void sendsNoSmsForPhoneShorterThanTwoDigits() throws Exception
    {
        PreloadActivity preload = Screens.preload();
        click(preload, R.id.preload_btn_register);
        RegisterActivity register = Screens.next(preload, RegisterActivity.class);
        type(register, R.id.et_register_phone_input, "9");
        assertFalse(register.findViewById(R.id.bt_register_send_sms).isEnabled());
        type(register, R.id.et_register_phone_input, "91");
        assertTrue(register.findViewById(R.id.bt_register_send_sms).isEnabled());
    }

    /** Types the phone, confirms the number, and types the code that the stand-in "sent" to it. */
    static void sendCode(RegisterActivity register, String phone) throws Exception
    {
        type(register, R.id.et_register_phone_input, phone);
        click(register, R.id.bt_register_send_sms);
        Screens.press(Screens.dialog(t -> true), R.id.btn_dialog_confirm);
        EditText code = register.findViewById(R.id.et_register_verification_code_input);
        AppRun.await(code::isEnabled, 60);
        code.setText(StandInAccounts.sms("886", phone));
    }
}
