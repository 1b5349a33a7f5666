/*
 * Tests the personal-data form of the DATA tab, reached through form, which switches the tab host
 * to INFO, settles and returns the fragment by its tag. One test turns the birthday wheels in the
 * shared WheelDialog, checks that the day is kept within the month, and saves with a success
 * toast. Another enters a malformed email and checks the warning icon, the hint, and that no toast
 * appears. The last opens MemberFillInAddressActivity, fills in the street, hands its result back
 * and checks the joined address.
 */
package app.gamerecord;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kankan.wheel.widget.WheelView;
import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import android.app.Activity;

import sgt.o8app.ui.member.MemberDataFragment;
import sgt.o8app.ui.member.MemberFillInAddressActivity;
import sgt.o8app.ui.member.MemberPortfolioActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.click;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.open;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.result;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.started;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.settle;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.tab;

/** The personal data form of the DATA tab: birthday wheels, its checks, and the save. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioFormFragmentTest
{
    @Test
    public void aBirthdayPastTheMonthsEndIsKeptInTheMonthAndSaved() throws Exception
    {
        MemberPortfolioActivity page = open();
        Fragment form = form(page);
        View view = form.getView();
        click(view.findViewById(R.id.member_data_info_tv_birthday));
        Dialog wheels = ((DialogFragment) form.getParentFragmentManager().findFragmentByTag("WheelDialog")).getDialog();
        ((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(2023 - 1900);
        ((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(0);
        ((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(29);
        // The wheel items are offsets: year 2023 - 1900 = 123, month 0 is January, and day item 29
        // is the 30th, giving 2023/01/30. The field follows the wheels while the dialog is still
        // open.
        assertEquals("2023/01/30", ((TextView) view.findViewById(R.id.member_data_info_tv_birthday)).getText().toString());
        // February has no 30th: the day wheel keeps to the month
        ((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(1);
        // Month item 1 is February, and 2023 is not a leap year, so day 30 is brought down to the
        // 28th.
        assertEquals("2023/02/28", ((TextView) view.findViewById(R.id.member_data_info_tv_birthday)).getText().toString());
        click(wheels.findViewById(R.id.cancel_area));

        // The changed birthday leaves the save button enabled, and the settings_ok toast confirms
        // the save went through.
        assertTrue(view.findViewById(R.id.member_data_info_btn_modify).isEnabled());
        click(view.findViewById(R.id.member_data_info_btn_modify));
        // String.valueOf turns a missing toast into "null", so the comparison stays false until
        // the toast shows instead of throwing.
        AppRun.await(() -> page.getString(R.string.settings_ok).equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 60);
    }

    @Test
    public void anInvalidEmailIsMarkedAndNotSent() throws Exception
    {
        MemberPortfolioActivity page = open();
        View view = form(page).getView();
        ((EditText) view.findViewById(R.id.member_data_info_tv_email)).setText("player01-at-example");
        click(view.findViewById(R.id.member_data_info_btn_modify));

        // Without an @ the email fails the check: the warning icon shows and the field's hint
        // becomes the error text.
        assertEquals(View.VISIBLE, view.findViewById(R.id.member_data_info_iv_email_warn).getVisibility());
        assertEquals(page.getString(R.string.myData_emailError), String.valueOf(((EditText) view.findViewById(R.id.member_data_info_tv_email)).getHint()));
        // settle gives any request time to run; the absence of a toast afterwards shows the save
        // was not sent.
        settle(2);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addressIsFilledInOnItsOwnPage() throws Exception
    {
        MemberPortfolioActivity page = open();
        View view = form(page).getView();
        click(view.findViewById(R.id.member_data_info_rl_address_frame));
        Activity address = started(page, MemberFillInAddressActivity.class);
        // the first zone of the stand-in's list (after the picker's own first entry)
        AppRun.await(() -> "台北市 中正區".contentEquals(((TextView) address.findViewById(R.id.address_zone)).getText()), 60);
        ((EditText) address.findViewById(R.id.address_text)).setText("忠孝西路一段1號");
        // After the confirm, the address page's result is handed back to the portfolio page
        // through result, and settle lets the form apply it.
        click(address.findViewById(R.id.confirm));
        result(page, address);
        settle(1);

        // The zone's city and district and the typed street are joined without spaces, unlike the
        // zone label, which has a space between city and district.
        assertEquals("台北市中正區忠孝西路一段1號", ((TextView) view.findViewById(R.id.member_data_info_tv_address)).getText().toString());
        assertTrue(view.findViewById(R.id.member_data_info_btn_modify).isEnabled());
    }

    /**
     * Clicks the INFO tab and settles before looking up the fragment, so its view exists when the
     * tests read it.
     */
    static Fragment form(MemberPortfolioActivity page) throws Exception
    {
        Fragment data = tab(page, MemberPortfolioActivity.Tab.DATA);
        TabHost host = data.getView().findViewById(android.R.id.tabhost);
        click(host.getTabWidget().getChildTabViewAt(MemberDataFragment.Tab.INFO.ordinal()));
        settle(1);
        return data.getChildFragmentManager().findFragmentByTag(MemberDataFragment.Tab.INFO.name());
    }
}
