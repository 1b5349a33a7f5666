package sgt.o8app.dialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.binding.FormBaseBinding;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.login.Screens;
import standin.StandIn;
import standin.StandInAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Adding a linked sub-account from the member's card page: check, register, link. */
@RunWith(RobolectricTestRunner.class)
public class RegisterDialogTest
{
    private final List<String> messages = new ArrayList<>();
    private final List<String> linked = new ArrayList<>();

    @Test
    public void registersNewAccountAndLinksItToMember() throws Exception
    {
        FormBaseBinding form = open();
        form.titleInput.setText("sub0021");
        form.noteInput.setText("word7531");
        form.subtitleInput.setText("word7531");
        form.divider.performClick();
        Screens.pause();
        form.coverImage.performClick();

        AppRun.await(() -> !messages.isEmpty(), 60);
        assertEquals("新增綁定帳號成功", messages.get(0));
        assertEquals(1, linked.size());
        StandIn.Member sub = AppRun.standIn().member("sub0021");
        assertTrue(StandInAccounts.linkedTo(AppRun.standIn().member("player01")).contains(sub.id));
    }

    @Test
    public void passwordHoldingTheAccountIsRefusedAndNotSent() throws Exception
    {
        FormBaseBinding form = open();
        form.titleInput.setText("sub0022");
        form.noteInput.setText("xsub0022y");
        assertEquals("密碼中不可包含帳號", form.label10.getText().toString());
        form.subtitleInput.setText("xsub0022y");
        form.divider.performClick();
        assertFalse(form.coverImage.hasOnClickListeners());
    }

    /** The dialog on the lobby of player01, as PortfolioCardFragment opens it, and its form. */
    private FormBaseBinding open() throws Exception
    {
        NewMainActivity lobby = AppRun.lobby("player01", "pass1234");
        RegisterDialog dialog = new RegisterDialog(lobby, new RegisterDialog.RegisterListener()
        {
            @Override
            public void onSuccess()
            {
                linked.add("ok");
            }

            @Override
            public void showMessage(String message)
            {
                messages.add(message);
            }

            @Override
            public void onServerResult(String apiName, int code, String message)
            {
            }
        });
        dialog.show();
        Field binding = RegisterDialog.class.getDeclaredField("binding");
        binding.setAccessible(true);
        return (FormBaseBinding) binding.get(dialog);
    }
}
