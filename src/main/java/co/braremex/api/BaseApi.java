/*
 * Turns a path plus name/value pairs into a Volley request that carries every value in the query
 * string. It queues the request on the application's queue and hands the Gson-parsed answer, or an
 * error code, to a ResponseListener. Every send also arms a no-internet watchdog that a real
 * answer disarms. The subclasses only choose the verb, path, answer class and pairs.
 */
package co.braremex.api;

import co.braremex.app.BridgeApplication;
import co.braremex.tool.AppUtils;
import co.braremex.tool.DelayedTaskManager;
import co.braremex.tool.PrefsHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * Every request goes to AppUtils.getHostUrl() + path, with its parameters and the stored session
 * hashkey in the query string. A 2xx answer goes to onSuccess whatever its code, because the
 * callers test the code themselves. Anything else goes to onError with the code and description
 * of the JSON error body, or with the HTTP status (-1 without an answer).
 */
public abstract class BaseApi {
    public static final String TAG = BaseApi.class.getSimpleName();

    /**
     * Callers may leave out onError.
     */
    public static abstract class ResponseListener<T> {
        public abstract void onSuccess(T response);

        /**
         * Empty by default, so a failure is silently dropped unless the caller overrides it.
         */
        public void onError(int errorCode, String description) { }
    }

    /**
     * Redeclares onError abstract, so a caller choosing this type must handle failures or the code
     * won't compile.
     */
    public static abstract class ErrorListener<T> extends ResponseListener<T> {
        @Override
        public abstract void onError(int errorCode, String description);
    }

    /**
     * Gson fills code and description by field name from the JSON error body; a missing field
     * stays 0 or null.
     */
    private static class ErrorBody {
        int code;
        String description;
    }

    /**
     * params are name/value pairs; pairs with a null value are left out.
     */
    protected <T> void send(int method, String path, Class<T> clazz, final ResponseListener<? super T> listener, String... params) {
        // The hashkey pair comes first, so each later pair starts with '&'. Only values pass
        // through encode; names are appended raw.
        StringBuilder url = new StringBuilder(AppUtils.getHostUrl()).append(path)
                .append("?hashkey=").append(encode(PrefsHelper.getString("hashkey")));

        // Stepping by two while i + 1 < length ignores an unpaired last name: ("a", "1", "b") adds
        // only &a=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                url.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
            }
        }

        GsonRequest<T> request = new GsonRequest<T>(method, url.toString(), clazz, null, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                // A real answer proves the network works, so the watchdog is stopped before the
                // caller sees the result.
                DelayedTaskManager.getInstance().cancelNoInternetCheck();
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Without an answer the watchdog keeps running and reports no internet.
                if (!(error instanceof NoConnectionError || error instanceof TimeoutError)) {
                    DelayedTaskManager.getInstance().cancelNoInternetCheck();
                }

                int code = -1;
                String description = String.valueOf(error);

                if (error.networkResponse != null) {
                    code = error.networkResponse.statusCode;

                    try {
                        ErrorBody body = new Gson().fromJson(new String(error.networkResponse.data, Charset.forName("UTF-8")), ErrorBody.class);

                        // A body whose code is 0 or absent keeps the HTTP status: a 404 whose JSON
                        // code is 40601 reports 40601, and a 404 without one reports 404. A body
                        // that isn't JSON lands in the catch and keeps the status and the error
                        // text too.
                        if (body != null && body.code != 0) {
                            code = body.code;
                            description = body.description;
                        }
                    } catch (JsonSyntaxException e) {
                    }
                }

                listener.onError(code, description);
            }
        });

        // Answers are never cached and requests are never sent twice (a purchase must not repeat).
        request.setShouldCache(false);
        // A 15000 ms socket timeout with zero retries; when it expires Volley reports a
        // TimeoutError, which leaves the watchdog armed.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The watchdog posts NoInternetCheckEvent unless an answer cancels it first.
        DelayedTaskManager.getInstance().scheduleNoInternetCheck();

        // Queued last, after the watchdog is armed, so even an instant answer finds a check to
        // cancel.
        BridgeApplication.getInstance().addToRequestQueue(request);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
