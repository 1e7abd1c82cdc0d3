/*
 * Does for expected failures what ServerCalls.call does for successes. The listener records the
 * onError code, the main looper runs until a code arrives, and any success fails the test.
 */
package co.braremex.api;

import co.braremex.ServerTestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Sends a request through the app's API classes that must go to onError, and returns its code.
 */
public final class ErrorCodes {

    private ErrorCodes() {
    }

    public static <T> int of(Consumer<BaseApi.ResponseListener<T>> request) throws Exception {
        final List<Integer> codes = new ArrayList<>();
        request.accept(new BaseApi.ResponseListener<T>() {
            @Override
            public void onSuccess(T response) {
                // A success fails the test with the answer's code in the message, read by treating
                // the response as a CommonBase.
                throw new AssertionError("answered with code " + ((co.braremex.data.model.CommonBase) response).code);
            }

            @Override
            public void onError(int code, String description) {
                codes.add(code);
            }
        });
        ServerTestBase.waitFor(() -> !codes.isEmpty());
        // Only the first code is returned.
        return codes.get(0);
    }
}
