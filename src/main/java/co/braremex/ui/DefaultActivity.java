/*
 * Gives every screen one way to show or hide the shared action bar view by its id.
 */
package co.braremex.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import co.braremex.R;

/**
 * Base of every screen. It sets no content view; screens that have the action bar of
 * activity_common can show or hide it after setContentView.
 */
public abstract class DefaultActivity extends FragmentActivity {

    protected void initToolbar(boolean show) {
        View actionBar = findViewById(R.id.action_bar);
        // findViewById gives null before setContentView or when the layout lacks action_bar, and
        // then nothing happens.
        if (actionBar != null) {
            actionBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Same effect as initToolbar; both names lead to one method.
     */
    protected void initActionBar(boolean show) {
        initToolbar(show);
    }
}
