/*
 * Checks where launch lands. A new install with no account stops on IntroActivity, and a user who
 * signs in reaches MainActivity with four pages in its pager and a name taken from the email.
 */
package co.braremex;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import co.braremex.ui.activity.IntroActivity;
import co.braremex.ui.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends ServerTestBase {

    @Test
    public void newInstallLandsOnSignIn() throws Exception {
        assertTrue(launch(null) instanceof IntroActivity);
    }

    @Test
    public void signedInUserLandsOnMainWithItsTabs() throws Exception {
        Activity screen = launch("jane@example.com");
        assertTrue(screen instanceof MainActivity);
        assertEquals(4, ((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("jane", ((TextView) screen.findViewById(R.id.name_txt)).getText().toString());
    }
}
