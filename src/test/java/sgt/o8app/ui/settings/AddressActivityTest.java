/*
 * Creates a new account with one gift marked to ship, opens its gift records on the member page
 * and walks the post exchange. The path goes from the exchange form to AddressActivity's city
 * wheel and the street field, and back to the form, which is then submitted. The static helpers of
 * MemberPortfolioActivityTest (open, tab, click, started, result, settle) carry out each step, and
 * result hands the picker's result back by hand. At the end the StandIn server must have marked
 * the gift exchanged and recorded postcode, full address, name and phone in that order.
 */
package sgt.o8app.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kankan.wheel.widget.WheelView;
import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.member.MemberPortfolioActivity;
import sgt.o8app.ui.member.MyFileFragment;
import standin.StandIn;
import standin.StandInBag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.click;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.dialogText;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.open;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.result;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.row;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.rows;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.settle;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.started;
import static sgt.o8app.ui.member.MemberPortfolioActivityTest.tab;

/** The address picker, as the gift records of the member page open it for a gift sent by post. */
@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest
{
    @Test
    public void giftByPostGoesToTheAddressPicked() throws Exception
    {
        // A nanoTime suffix of at most six digits gives each run its own account, so the gift list
        // holds no gifts added in earlier runs.
        String account = "post" + System.nanoTime() % 1000000;
        // substring(4) keeps the digits after "post" for the nickname.
        StandIn.Member me = AppRun.standIn().addAccount(account, "pass1234", "郵寄" + account.substring(4), 1);
        // The gift id is the member id times ten plus three; member 42 gives 423.
        StandInBag.Gift tee = new StandInBag.Gift(me.id * 10L + 3, "週年活動", "紀念T恤", 0, 0);
        // ships marks the gift as one sent by post, the case whose exchange form asks for an
        // address.
        tee.ships = true;
        StandInBag.bag(me).gifts.add(tee);

        MemberPortfolioActivity page = open(account, "pass1234");
        Fragment myFile = tab(page, MemberPortfolioActivity.Tab.RECORD);
        click(((TabHost) myFile.getView().findViewById(android.R.id.tabhost)).getTabWidget()
                .getChildTabViewAt(MyFileFragment.Tab.GIFT.ordinal()));
        Fragment gifts = myFile.getChildFragmentManager().findFragmentByTag(MyFileFragment.Tab.GIFT.name());
        ListView list = gifts.getView().findViewById(R.id.gift_record_list);
        // The wait is for three rows, and the one at index 2 is tapped, so the added gift is
        // expected to be the last row.
        AppRun.await(() -> rows(list) != null && rows(list).getCount() == 3, 60);
        click(row(list, 2).findViewById(R.id.gift_record_status_btn));
        Activity exchange = started(page, GiftRecordExchangeActivity.class);
        ((TextView) exchange.findViewById(R.id.gift_record_exchange_first)).setText("王小明");
        ((TextView) exchange.findViewById(R.id.gift_record_exchange_second)).setText("0912345678");
        // With name and phone filled but no address yet, the submit button must still be disabled.
        assertFalse(exchange.findViewById(R.id.title_bar_right).isEnabled());

        // the address: 新北市 on the city wheel (its first zone, 板橋區), then the street
        click(exchange.findViewById(R.id.gift_record_exchange_address_bt));
        Activity address = started(exchange, AddressActivity.class);
        // The picker shows its default city and zone before any choice, which marks it as loaded.
        AppRun.await(() -> "台北市 中正區".contentEquals(((TextView) address.findViewById(R.id.txv_Address_City)).getText()), 60);
        click(address.findViewById(R.id.rll_Address_Pick));
        // The wheels live in the Dialog of the DialogFragment tagged WheelDialog.
        Dialog wheels = ((DialogFragment) ((AddressActivity) address).getSupportFragmentManager().findFragmentByTag("WheelDialog")).getDialog();
        // 台中市, the stand-in's last city, is the wheel's third
        ((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(2);
        // settle(1) lets the wheel's change handling run before the texts are read.
        settle(1);
        assertEquals("台中市 中區", ((TextView) address.findViewById(R.id.txv_Address_City)).getText().toString());
        assertEquals("400", ((TextView) address.findViewById(R.id.edt_Address_Postcode)).getText().toString());
        ((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(1);
        settle(1);
        assertEquals("新北市 板橋區", ((TextView) address.findViewById(R.id.txv_Address_City)).getText().toString());
        assertEquals("220", ((TextView) address.findViewById(R.id.edt_Address_Postcode)).getText().toString());
        ((TextView) address.findViewById(R.id.edt_Address_Address)).setText("文化路一段1號");
        click(address.findViewById(R.id.title_bar_right));
        // result hands the picker's result back to the exchange screen, as the runtime would on
        // return.
        result(exchange, address);
        assertTrue(exchange.findViewById(R.id.title_bar_right).isEnabled());
        // The exchange screen joins city, zone and street with no spaces between them.
        assertEquals("新北市板橋區文化路一段1號", ((TextView) exchange.findViewById(R.id.gift_record_exchange_address)).getText().toString());

        // submitted: the stand-in sends the gift there
        click(exchange.findViewById(R.id.title_bar_right));
        // The StandIn server sets exchanged once the submission arrives; the app's confirmation
        // dialog is awaited after that.
        AppRun.await(() -> tee.exchanged, 60);
        AppRun.await(() -> dialogText().contains("紀念T恤將寄至"), 60);
        // shippedTo holds postcode, address, name and phone, in that order.
        assertArrayEquals(new String[]{"220", "新北市板橋區文化路一段1號", "王小明", "0912345678"}, tee.shippedTo);
    }
}
