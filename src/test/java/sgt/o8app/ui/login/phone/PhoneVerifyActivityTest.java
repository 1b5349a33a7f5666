package sgt.o8app.ui.login.phone;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import sgt.o8app.ui.PreloadActivity;
import sgt.o8app.ui.login.Screens;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import standin.StandIn;
import standin.StandInAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Logging in by phone number: SMS code, verify, pick one of the accounts bound to that phone. */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerifyActivityTest
{
    @Test
    public void logsInWithAccountPickedFromThoseBoundToPhone() throws Exception
    {
        // Both accounts get login type 1 and differ only in name and password, so the list below
        // can tell them apart only by position.
        StandIn.Member one = AppRun.standIn().addAccount("phone11", "pass0011", "十一號", 1);
        StandIn.Member two = AppRun.standIn().addAccount("phone12", "pass0012", "十二號", 1);
        // Binding both accounts to the same country code and number is what makes the account list
        // hold two rows.
        StandInAccounts.bindPhone(one, "886", "0912000011");
        StandInAccounts.bindPhone(two, "886", "0912000011");
        PhoneVerifyActivity verify = open();
        send(verify, "0912000011");
        Dialog sent = ShadowDialog.getLatestDialog();
        assertEquals("驗證碼已發送", ((TextView) sent.findViewById(R.id.dialog_title_text)).getText().toString());
        sent.findViewById(R.id.btn_dialog_single).performClick();
        ((EditText) verify.findViewById(R.id.verifty_code_input)).setText(StandInAccounts.sms("886", "0912000011"));
        // The title bar's right button submits the code typed above.
        verify.findViewById(R.id.title_bar_right).performClick();

        PhoneLoginLobbyActivity accounts = Screens.next(verify, PhoneLoginLobbyActivity.class);
        RecyclerView list = accounts.findViewById(R.id.account_recycle_view);
        // The list is measured and laid out at 1080 by 1920 so that it binds its rows; without a
        // layout, no view holder exists for the tap below to find.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        Screens.pause();
        // Position 1 is expected to be account two, and the check of the stored account at the end
        // confirms that the tap picked it.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_item_action).performClick();

        Screens.next(accounts, NewMainActivity.class);
        // The account is stored as the member's numeric id written as a string, not as the login
        // name.
        assertEquals(String.valueOf(two.id), ModelHelper.getString(GlobalModel.XmppKeys.account));
    }

    @Test
    public void showsServerRefusalOfPhoneWithoutAccounts() throws Exception
    {
        PhoneVerifyActivity verify = open();
        send(verify, "0912000010");
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("此手機號碼尚未綁定帳號", ((TextView) refused.findViewById(R.id.dialog_title_text)).getText().toString());
        // After a refusal the code input stays disabled, so no code can be typed.
        assertFalse(verify.findViewById(R.id.verifty_code_input).isEnabled());
    }

    @Test
    public void exitDialogStaysOnCancelAndLeavesOnLeave() throws Exception
    {
        PhoneVerifyActivity verify = open();
        verify.findViewById(R.id.title_bar_back).performClick();
        // Cancel leaves the verify screen open; the second back tap below must bring the dialog up
        // again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel).performClick();
        assertFalse(verify.isFinishing());
        verify.findViewById(R.id.title_bar_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        assertTrue(verify.isFinishing());
        // Leaving goes back to PreloadActivity.
        Screens.next(verify, PreloadActivity.class);
    }

    private static PhoneVerifyActivity open() throws Exception
    {
        PreloadActivity preload = Screens.preload();
        preload.findViewById(R.id.preload_btn_phone).performClick();
        return Screens.next(preload, PhoneVerifyActivity.class);
    }

    /** Types the phone, confirms it, and waits for the stand-in's answer in a dialog. */
    private static void send(PhoneVerifyActivity verify, String phone) throws Exception
    {
        ((EditText) verify.findViewById(R.id.phone_input)).setText(phone);
        verify.findViewById(R.id.send_sms_button).performClick();
        // The latest dialog right after the tap is the confirmation of sending.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_dialog_confirm).performClick();
        // The wait ends only on a dialog other than the confirmation that is showing and has a
        // single button. Checking against the confirmation keeps that dialog from ending the wait
        // by itself.
        AppRun.await(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_single) != null, 60);
    }
}
