/*
 * Turns the app's callback-based API calls into blocking test helpers. call hands a listener to
 * one request and runs the main looper through ServerTestBase.waitFor until onSuccess fills the
 * answer; coins and post are built on call. answered follows the app's Volley queue on its own, so
 * a test can wait until every request queued after it has finished.
 */
package co.braremex;

import co.braremex.api.BaseApi;
import co.braremex.app.BridgeApplication;
import co.braremex.api.MultipartUploader;
import co.braremex.api.UserApi;
import co.braremex.data.model.UserPostsModel;
import co.braremex.data.model.UserSettingsModel;
import co.braremex.tool.PrefsHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * Asks the replacement server through the app's own API classes and waits for the answer.
 */
public final class ServerCalls {

    private ServerCalls() {
    }

    /**
     * The argument is a lambda that issues one request with the listener it is given. The result
     * is the first success, and any onError throws an AssertionError while waitFor runs the
     * looper, which fails the test.
     */
    public static <T> T call(Consumer<BaseApi.ResponseListener<T>> request) throws Exception {
        final List<T> answer = new ArrayList<>();
        request.accept(new BaseApi.ResponseListener<T>() {
            @Override
            public void onSuccess(T response) {
                answer.add(response);
            }

            @Override
            public void onError(int code, String description) {
                throw new AssertionError(code + " " + description);
            }
        });
        ServerTestBase.waitFor(() -> !answer.isEmpty());
        // Only the first answer counts; a listener called twice leaves the later answers unread.
        return answer.get(0);
    }

    /** Follows the app's requests from now on: true once every one of them is answered. */
    public static Callable<Boolean> answered() {
        // The set fills only with requests queued after this call, so calling the check before the
        // app queues anything returns true at once. Start following before the requests are made.
        final Set<Request<?>> open = new HashSet<>();
        BridgeApplication.getInstance().getVolleyQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                open.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                open.remove(request);
            }
        });
        return open::isEmpty;
    }

    /** The signed-in user's coins as the server holds them. */
    public static float coins() throws Exception {
        // Asks only for the coin setting and returns row.coin from the parsed settings model.
        return ServerCalls.<UserSettingsModel>call(l -> UserApi.getInstance().getUserSettings("coin", l)).row.coin;
    }

    /** Uploads a post of the signed-in user through MultipartUploader and returns it as listed. */
    public static UserPostsModel.Rows post(int coin, String ref) throws Exception {
        // The suffix follows ref: .mp4 for video and .jpg for anything else, so post(10,
        // "picture") uploads a .jpg file.
        File media = File.createTempFile("post", "video".equals(ref) ? ".mp4" : ".jpg");
        // Three bytes give the upload a non-empty file.
        Files.write(media.toPath(), new byte[] {1, 2, 3});
        // The price goes as a string, so 10 becomes "10". The second and third arguments, a cover
        // file and a description in MultipartUploaderTest, are null and empty here.
        MultipartUploader.uploadPost(media.getPath(), null, "", "" + coin, ref);
        // Lists one post of the stored user_id from offset 0 and returns row 0 of that page.
        return ServerCalls.<UserPostsModel>call(l -> UserApi.getInstance().getUserPosts(PrefsHelper.getString("user_id"), 1, 0, l))
                .rows.get(0);
    }
}
