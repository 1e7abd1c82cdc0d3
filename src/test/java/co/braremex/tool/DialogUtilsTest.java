/*
 * Checks that DialogUtils keeps at most one confirm dialog on screen. A dialog requested while
 * another is showing comes back unshown. Once the first is closed with its positive button, a new
 * request shows, and its negative button closes it.
 */
package co.braremex.tool;

import android.app.AlertDialog;

import co.braremex.R;
import co.braremex.ui.UiTestBase;
import co.braremex.ui.activity.BridgeActivity;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DialogUtilsTest extends UiTestBase {

    @Test
    public void onlyOneConfirmDialogShowsAtATime() {
        BridgeActivity screen = start(BridgeActivity.class);
        AlertDialog first = DialogUtils.showNoInternetDialog(screen);
        AlertDialog second = DialogUtils.showConfirmDialog(screen, "Notice", "Second", null, true, true, null);
        assertTrue(first.isShowing());
        assertFalse(second.isShowing());

        first.findViewById(R.id.postive).performClick();
        AlertDialog third = DialogUtils.showConfirmDialog(screen, "Notice", "Third", null, true, true, null);
        assertFalse(first.isShowing());
        assertTrue(third.isShowing());
        third.findViewById(R.id.negative).performClick();
        assertFalse(third.isShowing());
    }
}
