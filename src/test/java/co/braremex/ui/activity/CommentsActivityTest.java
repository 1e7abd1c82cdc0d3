/*
 * Exercises the comments screen against the test server with two registered users and switches
 * between them by restoring a saved hashkey preference. The first test sends a comment as a reader
 * and checks that it arrives trimmed. It then reopens the screen as the post's owner and deletes
 * the comment through the row's confirm dialog. The second test points the host at an unreachable
 * port and expects the unsent text to return to the input field.
 */
package co.braremex.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import co.braremex.R;
import co.braremex.ServerCalls;
import co.braremex.ServerTestBase;
import co.braremex.api.UserApi;
import co.braremex.data.model.CommentsListModel;
import co.braremex.tool.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CommentsActivityTest extends ServerTestBase {

    @Test
    public void aSentCommentIsHeldAndThePostsOwnerCanDeleteIt() throws Exception {
        register("olga.owner@example.com");
        // Saved so the owner can be made current again later, because the second register replaces
        // the hashkey in preferences.
        String ownerKey = PrefsHelper.getString("hashkey");
        String post = ServerCalls.post(0, "picture").id;
        register("carl.commenter@example.com");

        ActivityController<CommentsActivity> reader = Robolectric.buildActivity(CommentsActivity.class,
                new Intent().putExtra("post_id", post).putExtra("is_me", false)).setup();
        ((EditText) reader.get().findViewById(R.id.reply_et)).setText("Nice one  ");
        reader.get().findViewById(R.id.send_layout).performClick();
        ListView readerList = (ListView) reader.get().findViewById(R.id.list_view);
        waitFor(() -> readerList.getAdapter().getCount() == 1);
        // The two trailing spaces typed above are gone on the server, so the text is trimmed
        // before it is sent.
        assertEquals("Nice one", comments(post).get(0).comment);
        reader.destroy();

        PrefsHelper.putString("hashkey", ownerKey);
        CommentsActivity owner = Robolectric.buildActivity(CommentsActivity.class,
                new Intent().putExtra("post_id", post).putExtra("is_me", true)).setup().get();
        ListView list = (ListView) owner.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // On the owner's screen, opened with is_me true, clicking the comment text brings up a
        // dialog whose positive button removes the comment from both the list and the server.
        row.findViewById(R.id.comment_txt).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.postive).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(comments(post).isEmpty());
        // Once the last comment is gone, the empty layout is shown.
        assertEquals(View.VISIBLE, owner.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void aCommentThatFailsToSendGoesBackIntoTheField() throws Exception {
        register("carl.commenter@example.com");
        // Port 1 on localhost is used so the send request cannot connect.
        PrefsHelper.putString("host_port", "http://localhost:1/");
        CommentsActivity reader = Robolectric.buildActivity(CommentsActivity.class, new Intent().putExtra("post_id", "1")).setup().get();
        EditText field = reader.findViewById(R.id.reply_et);
        field.setText("Nice one");
        reader.findViewById(R.id.send_layout).performClick();
        waitFor(() -> "Nice one".equals(field.getText().toString()));
    }

    private static java.util.List<CommentsListModel.Comments> comments(String post) throws Exception {
        // Reads the post's comments straight from the server through ServerCalls.call, independent
        // of any screen's adapter.
        return ServerCalls.<CommentsListModel>call(l -> UserApi.getInstance().getComments(post, 7, 0, l)).row.comments;
    }
}
