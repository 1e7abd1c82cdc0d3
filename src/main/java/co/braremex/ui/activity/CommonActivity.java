/*
 * Base for screens that share a custom action bar: it lays out a common frame holding the action
 * bar and a content container, and sends subclasses' setContentView calls into that container. The
 * frame is built in onCreate, so a subclass must call super.onCreate before setting its own
 * layout, or the container is still null. The protected helpers forward to the action bar or the
 * container, the back button hides the keyboard of a focused text field before closing, and finish
 * turns off the closing animation.
 */
package co.braremex.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import co.braremex.R;
import co.braremex.tool.AppUtils;
import co.braremex.ui.DefaultActivity;
import co.braremex.ui.comp.ActionBar;

public abstract class CommonActivity extends DefaultActivity {
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    private RelativeLayout contentView;
    private ActionBar actionBar;

    private void initLayout() {
        // Calls the platform version directly, because this class's overrides add to contentView,
        // which is not found yet at this point.
        super.setContentView(R.layout.activity_common);
        context = this;
        contentView = (RelativeLayout) findViewById(R.id.content_view);
        actionBar = (ActionBar) findViewById(R.id.action_bar);

        actionBar.setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input that has the focus when the back button is pressed.
                focusedInput = getCurrentFocus() instanceof EditText ? (EditText) getCurrentFocus() : null;
                if (focusedInput != null) {
                    AppUtils.hideKeyboard(focusedInput);
                }
                // Closes through the overridden finish, so the back button also closes with no
                // animation.
                CommonActivity.this.finish();
            }
        });

        // Applied to this activity's window once the frame is in place.
        AppUtils.applyStatusBarColor(this, getWindow());
    }

    @Override
    public void setContentView(View view) {
        // Adds rather than replaces, so a second call stacks another view in the container.
        contentView.addView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with contentView as parent, but not attached, gives the view RelativeLayout
        // parameters; the View overload then adds it.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, contentView, false));
    }

    protected void setContentVisible(boolean visible) {
        // GONE also frees the space the content took, unlike INVISIBLE.
        contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void showActionBar(boolean visible) {
        if (visible) {
            actionBar.setVisibility(View.VISIBLE);
        } else {
            actionBar.setVisibility(View.GONE);
        }
    }

    protected void setActionBarTitle(CharSequence title) {
        actionBar.setTitleStyle(title, ActionBar.standardTitleKey);
    }

    protected void setActionBarVisible(boolean visible) {
        actionBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void addActionBarButton(int resId, View.OnClickListener listener) {
        actionBar.addImageButton(resId, listener);
    }

    protected void addActionBarCheckButton(View.OnClickListener listener) {
        actionBar.addCheckButton(listener);
    }

    protected void addActionBarStarButton(View.OnClickListener listener) {
        actionBar.addStarButton(listener);
    }

    protected void setFavoriteButton(boolean isFav) {
        actionBar.setFavoriteButtonRes(isFav);
    }

    protected void setActionBarButtonVisible(boolean visible) {
        actionBar.setButtonVisibility(visible);
    }

    protected void clearActionBar() {
        actionBar.clearButtons();
    }

    protected void setShadowVisible(boolean visible) {
        actionBar.setShadowVisibility(visible);
    }

    private EditText focusedInput;

    @Override
    public void finish() {
        super.finish();
        // Zero resource ids mean no enter or exit animation when the screen closes.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
