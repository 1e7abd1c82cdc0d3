package com.adobe.creativesdk.aviary.internal.utils;

import android.util.Log;

import com.adobe.creativesdk.aviary.http.NameValuePair;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.d;
import com.squareup.okhttp.r;
import com.squareup.okhttp.s;
import com.squareup.okhttp.t;
import com.squareup.okhttp.u;
import com.squareup.okhttp.v;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Static helpers that send requests through one shared OK_URL_FACTORY instance.
 */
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
	public static v getUriRequest( final String url, final NameValuePair... params ) throws IOException {
		// params is an array, so this logs the array object, not the pairs.
		Log.i( TAG, String.format( "getUriRequest{%s} (%s)", url, params ) );

		HttpUrl.Builder extras = HttpUrl.d( url ).n();

		t.a builder = new t.a()
				.a(extras.c());

		// A caller can pass an explicit null array, which is skipped here.
		if (null != params) {
			for ( final NameValuePair pair : params ) {
				builder.b(pair.getName(), pair.getValue());
			}
		}
		t request = builder.a();

		v response = OK_URL_FACTORY.a().a(request).a();
		Log.v(TAG, "response{code= " + response.c() + ", message=" + response.d()+"}");

		return response;
	}

	public static v postUriRequest( final String url, final u body, final NameValuePair... params ) throws IOException {
		Log.i( TAG, String.format( "postUriRequest{%s}", url ) );


		HttpUrl.Builder extras = HttpUrl.d( url ).n();

		t.a builder = new t.a()
				.a( extras.c() );

		builder.a(body);

		if (null != params) {
			for ( final NameValuePair pair : params ) {
				builder.b(pair.getName(), pair.getValue());
			}
		}

		t request = builder.a();

		v response = OK_URL_FACTORY.a().a(request).a();
		Log.v(TAG, "response{code= " + response.c() + ", message=" + response.d()+"}");

		return response;

	}



	public static ByteArrayInputStream download( final String url, final List<NameValuePair> NvpList) throws IOException {


		HttpUrl.Builder extras = HttpUrl.d( url ).n();

		// Unlike the get and post helpers, download hands the pairs to the URL builder, not to the
		// request builder.
		if ( null != NvpList) {
			for ( final NameValuePair pair : NvpList) {
				extras.a(pair.getName(), pair.getValue());
			}
		}

		extras.c();


		t.a builder = new t.a()
				.a(extras.c());


		t request = builder.a(d.a).a();

		v response = OK_URL_FACTORY.a().a(request).a();

		// Any code of 300 or more becomes an IOException carrying the code and message; the get
		// and post helpers return such responses without checking.
		if (response.c() >= 300) {
			throw new IOException(response.c() + ":" + response.d());
		}

		// The whole body is read into memory and the stream closed, so the returned stream no
		// longer depends on the connection.
		InputStream  in = response.g().d();
		byte[] b = org.apache.commons.io.d.b(in);
		IOUtils.closeSilently(in);
		return new ByteArrayInputStream(b);
	}

	static final s OK_URL_FACTORY = new s( new r() );

	private HttpUtils() {
	};
}
