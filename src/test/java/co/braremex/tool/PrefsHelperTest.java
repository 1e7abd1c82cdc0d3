/*
 * Checks PrefsHelper's named preference files. A value put into billing_charge reads back only
 * from that file. clearAll empties the default file and the USER file but keeps billing_charge.
 * The USER file is written directly through the context, which shows that clearAll reaches a file
 * PrefsHelper never wrote itself.
 */
package co.braremex.tool;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {

    @Test
    public void namedFilesAreSeparateAndClearAllKeepsTheOnesItDoesNotName() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper.putString("hashkey", "session");
        PrefsHelper.putStringIn("billing_charge", "coin_100", "{\"orderId\":\"1\"}");
        context.getSharedPreferences("USER", Context.MODE_PRIVATE).edit().putInt("visits", 3).commit();
        assertEquals("{\"orderId\":\"1\"}", PrefsHelper.getStringIn("billing_charge", "coin_100"));
        assertFalse(PrefsHelper.containsIn("billing_charge", "hashkey"));

        PrefsHelper.clearAll();
        // A cleared key reads back as an empty string.
        assertEquals("", PrefsHelper.getString("hashkey"));
        assertTrue(context.getSharedPreferences("USER", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(PrefsHelper.containsIn("billing_charge", "coin_100"));
    }
}
