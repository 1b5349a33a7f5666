/*
 * Drives RegisterDialog from the member portfolio page. open() reaches the dialog and reads its
 * private form binding, and each test types an account and a password twice, then clicks the
 * form's views in order. One test waits for the success text and checks on AppRun.standIn() that
 * the new account exists and is linked to player01. The other checks that a password containing
 * the account name is flagged and that nothing can be sent.
 */
package sgt.o8app.dialog;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.binding.FormBaseBinding;
import app.gamerecord.PortfolioCardFragmentTest;
import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.member.MemberPortfolioActivityTest;
import sgt.o8app.ui.login.Screens;
import standin.StandIn;
import standin.StandInAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Adding a linked sub-account from the member page's linked-accounts tab: check, register, link. */
@RunWith(RobolectricTestRunner.class)
public class RegisterDialogTest
{
    @Test
    public void registersNewAccountAndLinksItToMember() throws Exception
    {
        FormBaseBinding form = open();
        form.titleInput.setText("sub0021");
        form.noteInput.setText("word7531");
        form.subtitleInput.setText("word7531");
        // coverImage only gets a click listener once the entries pass, as the second test shows,
        // so the divider click and the pause must come before the coverImage click.
        form.divider.performClick();
        Screens.pause();
        form.coverImage.performClick();

        // Waits for the dialog text that reports the linked account was added, then checks the
        // link on the server side.
        AppRun.await(() -> MemberPortfolioActivityTest.dialogText().contains("新增綁定帳號成功"), 60);
        StandIn.Member sub = AppRun.standIn().member("sub0021");
        assertTrue(StandInAccounts.linkedTo(AppRun.standIn().member("player01")).contains(sub.id));
    }

    @Test
    public void passwordHoldingTheAccountIsRefusedAndNotSent() throws Exception
    {
        FormBaseBinding form = open();
        form.titleInput.setText("sub0022");
        form.noteInput.setText("xsub0022y");
        // The warning appears as soon as the password is typed, before the divider is clicked.
        assertEquals("密碼中不可包含帳號", form.label10.getText().toString());
        form.subtitleInput.setText("xsub0022y");
        form.divider.performClick();
        // With the password refused, the divider click leaves coverImage without a listener, so
        // nothing is sent.
        assertFalse(form.coverImage.hasOnClickListeners());
    }

    /** The dialog as the member page's linked-accounts tab opens it for player01, and its form. */
    private static FormBaseBinding open() throws Exception
    {
        // Opens the member page for player01 and takes its linked-accounts card fragment.
        Fragment cards = PortfolioCardFragmentTest.linkedAccounts(MemberPortfolioActivityTest.open());
        View add = cards.getView().findViewById(R.id.btnInfo);
        // The add button is not visible at once, so the helper waits before clicking it.
        AppRun.await(() -> add.getVisibility() == View.VISIBLE, 60);
        MemberPortfolioActivityTest.click(add);
        // The form binding is a private field, so it is read by reflection from the latest dialog
        // Robolectric saw shown; renaming that field breaks this helper.
        Field binding = RegisterDialog.class.getDeclaredField("binding");
        binding.setAccessible(true);
        return (FormBaseBinding) binding.get(ShadowDialog.getLatestDialog());
    }
}
