/*
 * Replaces Toast.makeText under Robolectric so that each text toast carries a TextView with the id
 * android.R.id.message and the toast's text. Code that looks up that view in the toast then finds
 * it.
 */
package co.braremex;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part: on a device, a text toast of an app that targets SDK 22 carries the standard
 * message view, which AppUtils.showToast centres. Robolectric's toast has none.
 */
@Implements(Toast.class)
public class HostToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // ShadowToast's own makeText builds the toast first, so its behaviour stays the same and
        // only the view is added.
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView view = new TextView(context);
        // AppUtils.showToast looks the view up by this id, so the id must match.
        view.setId(android.R.id.message);
        view.setText(text);
        toast.setView(view);
        return toast;
    }
}
