/*
 * Menu shown over an owned post, started with the post id. Delete asks for confirmation and checks
 * for a network. It then starts the delete through UserActions, posts CloseViewerEvent so the open
 * viewer finishes, and finishes itself. Cancel just closes the menu.
 */
package co.braremex.ui.activity;

import android.os.Bundle;
import android.view.View;

import co.braremex.R;
import co.braremex.api.UserActions;
import co.braremex.bus.EventBus;
import co.braremex.event.CloseViewerEvent;
import co.braremex.tool.AppUtils;
import co.braremex.tool.DialogUtils;
import co.braremex.tool.Logger;

/**
 * Menu for one's own post. Deleting it also closes the viewer behind through CloseViewerEvent.
 */
public class MoreActivity extends CommonActivity {

    private String postId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(MoreActivity.class.toString());

        setContentView(R.layout.activity_more);
        setActionBarVisible(false);

        // Passed by the viewer's more button and used only for the delete.
        postId = getIntent().getStringExtra("id");

        findViewById(R.id.delete_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showConfirmDialog(MoreActivity.this, getString(R.string.notice), getString(R.string.more_delete_confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // When offline, the delete is not started and the menu stays open
                                // behind the no-internet dialog.
                                if (AppUtils.isNetworkAvailable()) {
                                    // Success posts UploadCompleteEvent, which reloads the profile.
                                    UserActions.deletePost(postId);
                                    // The close event is posted right after the delete is started,
                                    // without waiting for its result.
                                    EventBus.post(new CloseViewerEvent());
                                    finish();
                                } else {
                                    DialogUtils.showNoInternetDialog(MoreActivity.this);
                                }
                            }
                        }, true, true, null);
            }
        });
        findViewById(R.id.cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
