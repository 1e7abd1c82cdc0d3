/*
 * Opens the hidden settings list and taps its first item, which must show a dialog listing three
 * servers. Choosing one must store it as the application's api_server string and close the dialog.
 */
package co.braremex.ui.activity;

import android.app.AlertDialog;
import android.widget.ListAdapter;

import co.braremex.app.BridgeApplication;
import co.braremex.ui.UiTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SecretActivityTest extends UiTestBase {

    @Test
    public void apiServerItemListsTheServersAndKeepsTheChoice() {
        SecretActivity secret = start(SecretActivity.class);
        shadowOf(secret.getListView()).performItemClick(0);
        AlertDialog servers = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = servers.getListView().getAdapter();
        assertEquals(3, items.getCount());
        assertEquals("dev.apis.app.example", items.getItem(2));

        // Clicking the entry at index 2 must both persist that server and dismiss the dialog, and
        // the stored value is read back through the application singleton.
        shadowOf(servers).clickOnItem(2);
        assertEquals("dev.apis.app.example", BridgeApplication.getInstance().getStringExtra("api_server"));
        assertFalse(servers.isShowing());
    }
}
