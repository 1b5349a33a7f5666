/*
 * Walks the registration page's country picker: the first press finds no codes and shows a dialog,
 * which is dismissed. After CountryCodeLoader reports the codes loaded, a second press opens
 * CountrySelectActivity. Picking the second row must fill the registration page's code field with
 * +852.
 */
package sgt.o8app.ui.login;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sgt.o8app.R;
import sgt.o8app.main.CountryCodeLoader;
import sgt.o8app.ui.AppRun;

import static org.junit.Assert.assertEquals;
import static sgt.o8app.ui.login.Screens.click;

/** Picking a country code on the registration page from the list the server gives. */
@RunWith(RobolectricTestRunner.class)
public class CountrySelectActivityTest
{
    @Test
    public void picksCountryFromServerListIntoRegistration() throws Exception
    {
        RegisterActivity register = Screens.register();
        // the first press finds no list yet: it fetches it and says so
        click(register, R.id.bt_register_country_selection);
        // dialog(t -> true) takes whatever dialog is showing, and its single button dismisses it.
        Screens.press(Screens.dialog(t -> true), R.id.btn_dialog_single);
        // The second press waits until the codes are loaded, so it opens the picker instead of the
        // dialog.
        AppRun.await(CountryCodeLoader::isCountryCodesLoaded, 60);
        click(register, R.id.bt_register_country_selection);

        CountrySelectActivity select = Screens.next(register, CountrySelectActivity.class);
        ListView list = select.findViewById(R.id.country_list_view);
        // The server's list yields eight rows.
        assertEquals(8, list.getAdapter().getCount());
        // Position 1 is the second row; its view comes from the adapter, so the list need not be
        // laid out.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Screens.result hands the picker's result back to the registration page.
        Screens.result(select, register);
        assertEquals("+852", ((TextView) register.findViewById(R.id.et_register_country_code_input)).getText().toString());
    }
}
