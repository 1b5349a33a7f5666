/*
 * Drives ProfileActivity, the account-and-password form that RegisterActivity opens once the SMS
 * code has passed, through the form's own checks. Every test reaches the form through open(),
 * which verifies 0912000077 first. The tests then type into the fields and read the error views or
 * the register button. Only the last test presses register, and it then confirms that AppRun's
 * StandIn holds no account by that name.
 */
package sgt.o8app.ui.login;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static sgt.o8app.ui.login.Screens.click;
import static sgt.o8app.ui.login.Screens.type;

/** The form's own checks of account, password and confirmation, before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest
{
    @Test
    public void shortPasswordIsShownAndKeepsRegisterOff() throws Exception
    {
        // Only setText is used, with no click, so the error text read below must already be set by
        // the form as the field changes.
        ProfileActivity profile = open();
        type(profile, R.id.et_input_account, "player77");
        // "ab12" is four characters, under the minimum, so both the message and the disabled
        // register button are expected.
        type(profile, R.id.et_password, "ab12");
        assertEquals("密碼長度至少6個字元", text(profile, R.id.register_input_password_error_text_view));
        assertFalse(profile.findViewById(R.id.title_bar_right).isEnabled());
    }

    @Test
    public void passwordHoldingThePhoneNumberIsRefused() throws Exception
    {
        ProfileActivity profile = open();
        type(profile, R.id.et_input_account, "player77");
        // "a0912000077" contains 0912000077, the phone verified in open(), so the rule against
        // holding the phone number applies even with a letter in front.
        type(profile, R.id.et_password, "a0912000077");
        assertEquals("密碼不可包含手機號碼或帳號", text(profile, R.id.register_input_password_error_text_view));
    }

    @Test
    public void mismatchedConfirmationIsShown() throws Exception
    {
        ProfileActivity profile = open();
        type(profile, R.id.et_input_account, "player77");
        type(profile, R.id.et_password, "qwer5678");
        // The two passwords differ only in their last character, 8 against 9.
        type(profile, R.id.et_confirm_password, "qwer5679");
        assertEquals(View.VISIBLE, profile.findViewById(R.id.register_input_confirm_error_layout).getVisibility());
        assertEquals("兩次輸入的密碼不一致", text(profile, R.id.register_input_confirm_error_text_view));
        assertFalse(profile.findViewById(R.id.title_bar_right).isEnabled());
    }

    @Test
    public void accountWithOtherThanLettersAndDigitsIsRefusedOnRegister() throws Exception
    {
        ProfileActivity profile = open();
        type(profile, R.id.et_input_account, "player_77");
        type(profile, R.id.et_password, "qwer5678");
        type(profile, R.id.et_confirm_password, "qwer5678");
        click(profile, R.id.title_bar_right);
        Screens.dialog(t -> t.equals("帳號須為6個字元以上，且只能包含英文字母與數字"));
        // A null member shows that the refusal came before any account was created.
        assertNull(AppRun.standIn().member("player_77"));
    }

    /** ProfileActivity as RegisterActivity opens it after the SMS code of 0912000077 passed. */
    private static ProfileActivity open() throws Exception
    {
        // Reuses RegisterActivityTest's steps, so a change to the registration screen breaks these
        // tests in open() rather than at their own checks.
        RegisterActivity register = Screens.register();
        RegisterActivityTest.sendCode(register, "0912000077");
        click(register, R.id.title_bar_right);
        return Screens.next(register, ProfileActivity.class);
    }

    private static String text(ProfileActivity profile, int id)
    {
        // Throws ClassCastException if id names a view that is not a TextView.
        return ((TextView) profile.findViewById(id)).getText().toString();
    }
}
