/*
 * Checks that contacts read from the phone's address book become friends after registration. The
 * nested AddressBook provider is registered under the contacts authority, and READ_CONTACTS is
 * granted, so the app's contact query reaches it. A new member then registers, picks the one
 * listed contact and goes on to the lobby. Finally, the friend on StandIn is checked for the new
 * member's id.
 */
package sgt.o8app.ui.login;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sgt.o8app.R;
import sgt.o8app.ui.AppRun;
import sgt.o8app.ui.NewMainActivity;
import standin.StandIn;
import standin.StandInAccounts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sgt.o8app.ui.login.Screens.click;

/** After registering (login, InitializeActivity): the phone's contacts imported as friends, READ_CONTACTS granted. */
@RunWith(RobolectricTestRunner.class)
public class RosterImportActivityTest
{
    /** The phone's address book: one contact, whose number a member of the stand-in bound. */
    public static class AddressBook extends ContentProvider
    {
        @Override
        public boolean onCreate()
        {
            // Nothing to set up: query builds its rows afresh on each call.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
        {
            // The uri, projection, selection and sort order are all ignored, so every query of the
            // authority gets the same two columns and one row.
            MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER });
            // The number is in international form with spaces and dashes, while the friend is
            // bound to 0912000009, so the test passes only if the app matches the two forms of one
            // number.
            cursor.addRow(new Object[] { "阿九", "+886 912-000-009" });
            return cursor;
        }

        @Override
        public String getType(Uri uri)
        {
            // getType and the write methods play no part in the import; they return null or zero.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            return 0;
        }
    }

    @Test
    public void importsContactsWhoseNumbersMembersBoundAsFriendsAfterRegistering() throws Exception
    {
        StandIn.Member friend = AppRun.standIn().addAccount("friend09", "pass0009", "阿九", 1);
        StandInAccounts.bindPhone(friend, "886", "0912000009");
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // The provider is registered before the app starts, so the roster's query meets it.
        Robolectric.buildContentProvider(AddressBook.class).create(info);
        // Granted before registering, so the roster can read contacts when it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        RosterImportActivity roster = RegisterActivityTest.registerUntilContacts("0912000019", "newbie19", "qwer1919");
        ListView items = roster.findViewById(R.id.roster_list_view);
        // Position 0 is the provider's only contact.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        click(roster, R.id.roster_action_button);

        Screens.next(roster, NewMainActivity.class);
        // The friendship is checked on the friend's side: friend09's list must hold newbie19's id.
        assertTrue(friend.friends.contains(AppRun.standIn().member("newbie19").id));
    }
}
