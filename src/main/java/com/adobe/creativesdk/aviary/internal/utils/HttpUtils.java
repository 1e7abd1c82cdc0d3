/*
 * Runs blocking HTTP calls through one shared OkHttp client. GET and POST send the given pairs as
 * request headers and return the raw Response, which the caller must close. download instead sends
 * the pairs as query parameters, skips the response cache and rejects statuses of 300 or more. It
 * reads the whole body into memory.
 */
package com.adobe.creativesdk.aviary.internal.utils;

import android.util.Log;

import com.adobe.creativesdk.aviary.http.NameValuePair;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class HttpUtils {

	private static final String TAG = "HttpUtils";

	/**
	 * Calls a http url using the <b>GET</b> method, adding the given pairs to the request,
	 * and returns the response.
	 *
	 * @param url the url to call
	 * @return the response of the http call
	 * @throws IOException
	 */
	public static Response getUriRequest( final String url, final NameValuePair... params ) throws IOException {
		Log.i( TAG, String.format( "getUriRequest{%s} (%s)", url, params ) );

		// HttpUrl.parse returns null for a malformed URL, so a bad url fails here with a
		// NullPointerException.
		HttpUrl.Builder extras = HttpUrl.parse( url ).newBuilder();

		Request.Builder builder = new Request.Builder()
				.url(extras.build());

		if (null != params) {
			for ( final NameValuePair pair : params ) {
				// addHeader appends, so a repeated name produces several headers rather than
				// replacing the earlier one.
				builder.addHeader(pair.getName(), pair.getValue());
			}
		}
		Request request = builder.build();

		// execute blocks the calling thread until the response headers arrive; the body is left
		// open for the caller to read and close.
		Response response = OK_URL_FACTORY.client().newCall(request).execute();
		Log.v(TAG, "response{code= " + response.code() + ", message=" + response.message()+"}");

		return response;
	}

	public static Response postUriRequest( final String url, final RequestBody body, final NameValuePair... params ) throws IOException {
		Log.i( TAG, String.format( "postUriRequest{%s}", url ) );


		HttpUrl.Builder extras = HttpUrl.parse( url ).newBuilder();

		Request.Builder builder = new Request.Builder()
				.url( extras.build() );

		builder.post(body);

		if (null != params) {
			for ( final NameValuePair pair : params ) {
				builder.addHeader(pair.getName(), pair.getValue());
			}
		}

		Request request = builder.build();

		Response response = OK_URL_FACTORY.client().newCall(request).execute();
		Log.v(TAG, "response{code= " + response.code() + ", message=" + response.message()+"}");

		return response;

	}



	public static ByteArrayInputStream download( final String url, final List<NameValuePair> NvpList) throws IOException {


		HttpUrl.Builder extras = HttpUrl.parse( url ).newBuilder();

		if ( null != NvpList) {
			for ( final NameValuePair pair : NvpList) {
				extras.addQueryParameter(pair.getName(), pair.getValue());
			}
		}

		extras.build();


		Request.Builder builder = new Request.Builder()
				.url(extras.build());


		// FORCE_NETWORK bypasses any cached copy and always asks the server.
		Request request = builder.cacheControl(CacheControl.FORCE_NETWORK).build();

		Response response = OK_URL_FACTORY.client().newCall(request).execute();

		// Any status of 300 or more, for example 404, closes the body and throws an IOException
		// whose message is "404:" followed by the status message.
		if (response.code() >= 300) {
			response.body().close();
			throw new IOException(response.code() + ":" + response.message());
		}

		// The stream is copied fully into a byte array and closed, so the returned stream needs no
		// network and can be read after the response is gone.
		InputStream  in = response.body().byteStream();
		byte[] b;
		try {
			b = org.apache.commons.io.IOUtils.toByteArray(in);
		} finally {
			IOUtils.closeSilently(in);
		}
		return new ByteArrayInputStream(b);
	}

	/**
	 * A single client shared by every call, so connections can be reused across requests.
	 */
	static final OkUrlFactory OK_URL_FACTORY = new OkUrlFactory( new OkHttpClient() );

	private HttpUtils() {
	};
}
