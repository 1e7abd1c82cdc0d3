/*
 * Uploads real temp files through MultipartUploader and reads them back from the server: first a
 * video post with a cover, a description and a coin price, then a profile image. Each upload
 * should be announced by one UploadCompleteEvent. A second test points host_port at an unreachable
 * port and expects one NoInternetCheckEvent. Each count is checked straight after the upload call,
 * with no waiting in between.
 */
package co.braremex.api;

import co.braremex.ServerCalls;
import co.braremex.ServerTestBase;
import co.braremex.bus.EventBus;
import co.braremex.data.model.PostDetailModel;
import co.braremex.data.model.UserInfoModel;
import co.braremex.data.model.UserPostsModel;
import co.braremex.event.UploadCompleteEvent;
import co.braremex.event.NoInternetCheckEvent;
import co.braremex.tool.PrefsHelper;

import com.squareup.otto.Subscribe;

import org.junit.Test;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MultipartUploaderTest extends ServerTestBase {

    @Test
    public void uploadsReachTheServerAndAnnounceThemselves() throws Exception {
        String me = register("ulla.uploader@example.com");
        List<UploadCompleteEvent> uploadsCompleted = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void onUploadComplete(UploadCompleteEvent event) {
                uploadsCompleted.add(event);
            }
        };
        EventBus.register(subscriber);
        try {
            // The arguments are the media file, the cover file, the description, the coin price as
            // a string and the post type. The description contains a non-ASCII letter, which must
            // come back intact after the multipart encoding.
            MultipartUploader.uploadPost(file(".mp4", "movie"), file(".jpg", "cover"), "Über den Wolken", "7", "video");
            assertEquals(1, uploadsCompleted.size());
            // A finished post upload also sets previous_main_tab to 2.
            assertEquals(2, PrefsHelper.getInt("previous_main_tab"));
            // The user has only this post, so row 0 of the first page of six is the post just
            // uploaded.
            UserPostsModel.Rows post = ServerCalls.<UserPostsModel>call(l -> UserApi.getInstance().getUserPosts(me, 6, 0, l)).rows.get(0);
            assertEquals("7", post.coin);
            assertEquals("video", post.post_type);
            // post and post_icon hold urls. read fetches each one, and the contents must match
            // what was written, movie and cover.
            assertEquals("movie", read(post.post));
            assertEquals("cover", read(post.post_icon));
            assertEquals("Über den Wolken", ServerCalls.<PostDetailModel>call(l -> UserApi.getInstance().getPost(post.id, l)).row.description);

            // A profile image upload adds a second event, so the list then holds two.
            MultipartUploader.uploadUserImage(file(".jpg", "face"));
            assertEquals(2, uploadsCompleted.size());
            assertEquals("face", read(ServerCalls.<UserInfoModel>call(l -> UserApi.getInstance().getUserInfo(me, l)).row.image));
        } finally {
            EventBus.unregister(subscriber);
        }
    }

    @Test
    public void aFailedUploadReportsNoInternet() throws Exception {
        List<NoInternetCheckEvent> failed = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void onNoInternet(NoInternetCheckEvent event) {
                failed.add(event);
            }
        };
        EventBus.register(subscriber);
        try {
            // Points uploads at port 1 of localhost, where the connection is expected to fail.
            PrefsHelper.putString("host_port", "http://localhost:1/");
            MultipartUploader.uploadUserImage(file(".jpg", "face"));
            assertEquals(1, failed.size());
        } finally {
            EventBus.unregister(subscriber);
        }
    }

    private static String file(String suffix, String content) throws Exception {
        File file = File.createTempFile("upload", suffix);
        // deleteOnExit removes the temp files when the JVM ends, not at the end of the test.
        file.deleteOnExit();
        // read decodes as UTF-8 too, so the written and fetched strings compare equal.
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file.getPath();
    }

    private static String read(String url) throws Exception {
        // Fetches the url through java.net.URL and reads all bytes with commons-io, not with the
        // app's own IOUtils.
        return new String(org.apache.commons.io.IOUtils.toByteArray(new URL(url)), "UTF-8");
    }
}
