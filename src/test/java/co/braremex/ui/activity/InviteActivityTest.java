/*
 * Checks the invite screen end to end. Three contacts in ContactStore are selected, a search then
 * narrows the list, and the request button and its confirmation send one SMS per selected contact
 * through the shadowed SmsManager. Replaying the sent PendingIntent with one success and two
 * failures must reward exactly one coin and remove only the confirmed contact from the store. It
 * must also raise a closing dialog whose button finishes the screen.
 */
package co.braremex.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;

import co.braremex.R;
import co.braremex.ServerCalls;
import co.braremex.ServerTestBase;
import co.braremex.data.ContactStore;
import co.braremex.tool.DelayedTaskManager;
import co.braremex.tool.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static co.braremex.ServerCalls.coins;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InviteActivityTest extends ServerTestBase {

    @Test
    public void eachSelectedContactGetsAnSmsAndOnlyConfirmedSendsAreRewarded() throws Exception {
        // Resets the singleton's dialog flag so that each run starts from a known value.
        DelayedTaskManager.getInstance().setDialogShowing(false);
        register("ivy@example.com");
        PrefsHelper.putString("user_first_name", "Ivy");
        Application app = RuntimeEnvironment.getApplication();
        ContactStore store = new ContactStore(app);
        store.insertContact("Ann", "111");
        store.insertContact("Ben", "222");
        store.insertContact("Cy", "333");
        // Taken before the screen is built, so the wait below covers the requests the screen sends
        // as it starts.
        Callable<Boolean> answered = ServerCalls.answered();
        InviteActivity screen = Robolectric.buildActivity(InviteActivity.class).setup().get();
        waitFor(answered);

        ListView list = screen.findViewById(R.id.listview_invite);
        list.getChildAt(0).findViewById(R.id.row_invite_layout).performClick();
        list.getChildAt(1).findViewById(R.id.row_invite_layout).performClick();
        list.getChildAt(2).findViewById(R.id.row_invite_layout).performClick();
        // A search that hides the later selected contacts.
        ((EditText) screen.findViewById(R.id.search_edit_text)).setText("Ann");
        screen.findViewById(R.id.request_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.postive).performClick();

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The last message went to the third contact even though the search shows only the first
        // one. Sending therefore uses the whole selection, not just the visible rows.
        assertEquals("333", sms.getDestinationAddress());
        assertTrue(sms.getText().startsWith("Ivy invites you to share"));
        // The radio confirms the first send (Ann) and fails the others (Ben, Cy), the last with a
        // code of its own.
        sms.getSentIntent().send(app, Activity.RESULT_OK, null);
        sms.getSentIntent().send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        sms.getSentIntent().send(app, SmsManager.RESULT_ERROR_LIMIT_EXCEEDED, null);
        // The single confirmed send is worth one coin, and coins() is polled until the server
        // reports it.
        waitFor(() -> coins() == 1f);

        // Only the confirmed contact leaves the store; the two that failed stay, in insertion
        // order.
        assertEquals(Arrays.asList("Ben", "Cy"), store.getColumnValues("name"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.postive).performClick();
        // The invite counter counts only confirmed sends: 1, not 3.
        assertEquals(1, PrefsHelper.getInt("num_invite"));
        assertTrue(screen.isFinishing());
    }
}
