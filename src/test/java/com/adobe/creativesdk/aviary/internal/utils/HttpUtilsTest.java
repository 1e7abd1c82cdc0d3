/*
 * Runs a local JDK HttpServer on a free port that echoes the X-Key header, the raw query and the
 * Cache-Control header joined by bars, and answers 404 for /missing. getUriRequest must send
 * name-value pairs as request headers and return error responses without throwing. download must
 * send them as a query with no-cache and throw an IOException carrying code and message on an
 * error.
 */
package com.adobe.creativesdk.aviary.internal.utils;

import com.adobe.creativesdk.aviary.http.NameValuePair;
import com.squareup.okhttp.Response;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    private HttpServer http;
    private String url;

    /** Answers with the X-Key header, the query and the Cache-Control header; /missing answers 404. */
    @Before
    public void startEchoServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestHeaders().getFirst("X-Key") + "|" + exchange.getRequestURI().getRawQuery() + "|"
                    + exchange.getRequestHeaders().getFirst("Cache-Control")).getBytes("UTF-8");
            // The body length is known before sending, so the response has a fixed length, and an
            // absent header or query echoes as the text null.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        url = "http://localhost:" + http.getAddress().getPort() + "/";
    }

    @After
    public void stopEchoServer() {
        http.stop(0);
    }

    @Test
    public void getSendsThePairsAsHeadersAndReturnsAnyAnswer() throws IOException {
        Response response = HttpUtils.getUriRequest(url + "get", new NameValuePair("X-Key", "k1"));
        // No query and no Cache-Control were sent, so both echo as null, and the 404 comes back as
        // a response with its code.
        assertEquals("k1|null|null", response.body().string());
        assertEquals(404, HttpUtils.getUriRequest(url + "missing").code());
    }

    @Test
    public void downloadSendsThePairsInTheQueryUncachedAndThrowsForAnError() throws IOException {
        String body = org.apache.commons.io.IOUtils.toString(
                HttpUtils.download(url + "file", Collections.singletonList(new NameValuePair("X-Key", "a b"))), "UTF-8");
        // The space in the value is percent-encoded as %20 in the query, and no X-Key header is
        // sent.
        assertEquals("null|X-Key=a%20b|no-cache", body);
        try {
            HttpUtils.download(url + "missing", null);
            fail();
        } catch (IOException e) {
            // The exception message joins the status code and reason phrase with a colon.
            assertEquals("404:Not Found", e.getMessage());
        }
    }
}
