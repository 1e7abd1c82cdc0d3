package co.braremex.ui.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import co.braremex.R;
import co.braremex.ServerCalls;
import co.braremex.api.UserApi;
import co.braremex.app.BridgeApplication;
import co.braremex.data.ContactStore;
import co.braremex.data.model.UserInfoModel;
import co.braremex.tool.PrefsHelper;
import co.braremex.ui.UiTestBase;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IntroActivityTest extends UiTestBase {

    @Test
    public void facebookSignUpRegistersAnAdultAndOpensMain() throws Exception {
        IntroActivity intro = start(IntroActivity.class);
        intro.findViewById(R.id.fb_btn).performClick();
        Intent login = shadowOf(intro).getNextStartedActivity();
        String me = "{\"id\":\"fb-77\",\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"email\":\"ann@example.com\",\"gender\":\"female\","
                + "\"age_range\":{\"min\":21},\"picture\":{\"data\":{\"url\":\"http://img.example/ann.jpg\"}}}";
        shadowOf(intro).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("user_id", "fb-77").putExtra("token", "token-77").putExtra("me", me));
        waitFor(() -> PrefsHelper.getBoolean2("is_registered"));

        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        assertEquals("fb-77", PrefsHelper.getString2("user_facebook_id"));
        assertEquals("facebook", PrefsHelper.getString2("join_type"));
        UserInfoModel.Row user = ServerCalls.<UserInfoModel>call(
                l -> UserApi.getInstance().getUserInfo(PrefsHelper.getString2("user_id"), l)).row;
        assertEquals("Ann", user.first_name);
        assertEquals("http://img.example/ann.jpg", user.image);
    }

    @Test
    public void cancelledGoogleSignInStaysOnIntro() {
        IntroActivity intro = start(IntroActivity.class);
        intro.findViewById(R.id.sign_in_button).performClick();
        Intent signIn = shadowOf(intro).getNextStartedActivity();
        shadowOf(intro).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertFalse(intro.isFinishing());
        assertFalse(PrefsHelper.getBoolean2("is_registered"));
        assertEquals("", PrefsHelper.getString2("hashkey"));
    }

    @Test
    public void visitorPingReachesServerAndTermsLinkOpensWebview() throws Exception {
        List<String> answered = new CopyOnWriteArrayList<>();
        BridgeApplication.getInstance().getVolleyQueue().addRequestEventListener((Request<?> request, int event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.hasHadResponseDelivered()) {
                answered.add(request.getUrl());
            }
        });
        IntroActivity intro = start(IntroActivity.class);
        waitFor(() -> answered.stream().anyMatch(url -> url.startsWith(server.url() + "users/visitor?")));

        intro.findViewById(R.id.tos).performClick();
        Intent web = shadowOf(intro).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(intro.getString(R.string.intro_terms_of_service), web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").endsWith("/en/terms.html"));
    }

    @Test
    public void deviceContactsWithPhonesAreCopiedOnceIntoTheStore() throws Exception {
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        // The copy runs in the background; here it runs at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ContactStore store = new ContactStore(start(IntroActivity.class));
        assertEquals(Arrays.asList("Ann", "Dee"), store.getColumnValues("name"));
        assertEquals(Arrays.asList("01012345678", "010 9999"), store.getColumnValues("phone"));
    }

    /** The device's contacts: Bob's number is Ann's with other hyphens, and Cy has no phone. */
    public static class DeviceContacts extends ContentProvider {
        private static final String[] PHONES = {"010-1234-5678", "0101234-5678", null, "010 9999"};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor contacts = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                contacts.addRow(new Object[] {"1", "Ann", "1"});
                contacts.addRow(new Object[] {"2", "Bob", "1"});
                contacts.addRow(new Object[] {"3", "Cy", "0"});
                contacts.addRow(new Object[] {"4", "Dee", "1"});
                return contacts;
            }
            MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            phones.addRow(new Object[] {PHONES[Integer.parseInt(args[0]) - 1]});
            return phones;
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
}
