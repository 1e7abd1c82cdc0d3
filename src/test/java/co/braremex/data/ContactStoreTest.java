/*
 * Registers a fake contacts provider, opens the sign-in screen and checks what ContactStore keeps
 * from the address book. AddressBook answers two kinds of query: the contact list, and the phone
 * numbers of the contact named by the first selection argument. The test expects numbers reduced
 * to digits, one number written two ways stored once, and a contact with no phone left out. It
 * then deletes a contact by name.
 */
package co.braremex.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import co.braremex.ServerTestBase;
import co.braremex.ui.activity.IntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ContactStoreTest extends ServerTestBase {

    /** The device's address book: Ann has one number written two ways, Bo has one, Cy none. */
    public static class AddressBook extends ContentProvider {
        /**
         * Any uri other than the contact list is treated as a phone query, with args[0] read as
         * the contact id, so a phone query must carry selection arguments.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.equals(Contacts.CONTENT_URI)) {
                MatrixCursor contacts = new MatrixCursor(new String[] {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
                contacts.addRow(new Object[] {"1", "Ann", "1"});
                contacts.addRow(new Object[] {"2", "Bo", "1"});
                contacts.addRow(new Object[] {"3", "Cy", "0"});
                return contacts;
            }
            MatrixCursor phones = new MatrixCursor(new String[] {Phone.NUMBER});
            // Contact 1 gives "010-1234-5678" and "01012345678", which both become "01012345678"
            // once reduced to digits; every other id gives "555-0100".
            for (String number : "1".equals(args[0]) ? new String[] {"010-1234-5678", "01012345678"} : new String[] {"555-0100"}) {
                phones.addRow(new Object[] {number});
            }
            return phones;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theSignInScreenStoresEachContactNumberOnceAndInvitesRemoveThemByName() throws Exception {
        // Created under the contacts authority so the screen's contact queries reach AddressBook.
        Robolectric.buildContentProvider(AddressBook.class).create(ContactsContract.AUTHORITY);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ContactStore store = new ContactStore(intro);
        // The store fills after the screen starts, so the test waits until both numbers are in.
        waitFor(() -> store.getColumnValues("phone").size() == 2);
        assertEquals(Arrays.asList("Ann", "Bo"), store.getColumnValues("name"));
        // "555-0100" is stored as "5550100"; Cy has HAS_PHONE_NUMBER "0" and adds no row.
        assertEquals(Arrays.asList("01012345678", "5550100"), store.getColumnValues("phone"));
        assertTrue(store.hasContact("5550100"));

        // The count returned is the rows removed: one, since Bo has a single number.
        assertEquals(1, (int) store.deleteContact("Bo"));
        assertFalse(store.hasContact("5550100"));
    }
}
