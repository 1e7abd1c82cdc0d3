// Stand-in for a Facebook Graph API request, which can't be had here: there is no Graph server, so
// a "me" request answers with the Graph "me" JSON the login screen handed back with the token
// (see LoginManager), or with a null object when there was none or it is not valid JSON. The
// answer comes asynchronously on the main looper and is the same whatever fields are asked for.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = null;
                if (accessToken != null && accessToken.me != null) {
                    try {
                        object = new JSONObject(accessToken.me);
                    } catch (JSONException e) {
                        // Bad JSON gives a null object with no error to read; the SDK's
                        // GraphResponse would carry it in getError().
                        object = null;
                    }
                }
                if (callback != null) {
                    callback.onCompleted(object, new GraphResponse());
                }
            }
        });
    }
}
