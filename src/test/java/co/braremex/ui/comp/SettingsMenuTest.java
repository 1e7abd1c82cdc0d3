/*
 * Taps every row of the main settings tab and of the etc screen, and compares in order the list of
 * what each tap opened. The settings tab is also checked for which rows show a section header, and
 * for surviving a mail row with no mail handler. The back button test sends a raw down and up
 * touch and runs the main looper, so the action bar's listener must fire exactly once.
 */
package co.braremex.ui.comp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.ui.UiTestBase;
import co.braremex.ui.activity.MainActivity;
import co.braremex.ui.activity.SettingsEtcActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab and the etc screen, whose rows are SettingsMenuButtons tagged with their string ids. */
public class SettingsMenuTest extends UiTestBase {

    @Test
    public void eachSettingsTabRowOpensItsScreenUnderItsSection() throws Exception {
        register("ann@example.com");
        MainActivity main = start(MainActivity.class);
        ViewGroup menu = main.findViewById(R.id.menu_list);
        // The list order is the row order: a web row also names its page file and whether the
        // action bar shows, and the mail row gives its mailto data instead of a screen.
        assertEquals(Arrays.asList("ProfileEditActivity", "CoinPurchaseActivity", "FreeCoinActivity", "WithdrawalRequestActivity",
                "NotificationActivity", "VersionActivity", "WebviewActivity manual.html false", "WebviewActivity faq.html true",
                "mailto:support@mail.example", "SettingsEtcActivity"), tapEachRow(main, menu));

        List<String> sections = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Rows whose top layout is visible open a section, and their titles must come out as
            // these four in this order.
            if (menu.getChildAt(i).findViewById(R.id.top_layout).getVisibility() == View.VISIBLE) {
                sections.add(((TextView) menu.getChildAt(i).findViewById(R.id.top_title)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("Account", "Coins", "Preferences", "Support"), sections);

        // A device with no mail app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Row 8 is the mail row in the list above; with activity checking on and no mail handler,
        // this click must not throw.
        menu.getChildAt(8).findViewById(R.id.row_layout).performClick();
    }

    @Test
    public void eachEtcRowOpensItsScreen() {
        SettingsEtcActivity etc = start(SettingsEtcActivity.class);
        assertEquals(Arrays.asList("WebviewActivity terms.html true", "WebviewActivity privacy.html true", "SettingsDeactivateActivity"),
                tapEachRow(etc, etc.findViewById(R.id.menu_list)));
    }

    @Test
    public void aTapOnTheBackButtonRunsTheBackActionOnce() {
        SettingsEtcActivity etc = start(SettingsEtcActivity.class);
        List<View> taps = new ArrayList<>();
        ActionBar bar = etc.findViewById(R.id.action_bar);
        bar.setBackButton(taps::add);
        View back = bar.findViewById(R.id.back_btn);
        // A real down and up pair goes through the view's touch handling rather than performClick,
        // and idling the looper runs any posted click, so a count of 1 shows the tap ran the
        // action once.
        back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, taps.size());
    }

    /** Taps each row and names what it opened: the screen (and a web page's file and action bar) or the data. */
    private static List<String> tapEachRow(Activity screen, ViewGroup menu) {
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            menu.getChildAt(i).findViewById(R.id.row_layout).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // An implicit intent has no component, so it is named by its data string.
            if (next.getComponent() == null) {
                opened.add(next.getDataString());
                continue;
            }
            // The regexes keep what follows the last dot of the class name and the last slash of
            // the URL. For example, WebviewActivity with a URL ending in /en/faq.html and no
            // has_action_bar extra gives "WebviewActivity faq.html true", since the extra defaults
            // to true.
            String name = next.getComponent().getClassName().replaceAll(".*\\.", "");
            String url = next.getStringExtra("url");
            opened.add(url == null ? name : name + " " + url.replaceAll(".*/", "") + " " + next.getBooleanExtra("has_action_bar", true));
        }
        return opened;
    }
}
