/*
 * Volley request that turns a JSON response body into an instance of the given class with Gson and
 * hands it to the success listener. Volley calls parseNetworkResponse off the main thread and, on
 * success, passes the parsed object to deliverResponse. A charset or JSON syntax failure becomes a
 * ParseError, which Volley routes to the error listener instead.
 */
package co.braremex.api;

import android.util.Log;

import co.braremex.app.BridgeApplication;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;
    private String url;

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        this.url = url;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's default headers, so callers may pass null when no
        // custom headers are needed.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;

        try {
            // The charset is taken from the response's Content-Type header, with Volley's default
            // charset when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            if(BridgeApplication.getInstance().isDebuggable()) {
                Log.d(BaseApi.TAG, "===============[RESPONSE]\nurl: " + url + "\nbody: " + json + "\n===============");
            }

            // The cache entry is built from the response's own cache headers, so Volley's cache
            // follows what the server sent.
            result = Response.success(gson.fromJson(json, clazz),HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
