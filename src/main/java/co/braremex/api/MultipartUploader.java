/*
 * Uploads files and text fields as a multipart/form-data POST over HttpURLConnection and reports
 * the outcome on the event bus. Each upload method opens a connection with openConnection, writes
 * text parts with writeTextField and file parts with writeFileField, and closes the body with the
 * final boundary. It then reads the response code. The connection, output stream, copy buffer and
 * counters are static fields shared by every call. A 200 response posts UploadCompleteEvent, an
 * I/O failure posts NoInternetCheckEvent, and any other code is only logged.
 */
package co.braremex.api;

import android.util.Log;

import co.braremex.bus.EventBus;
import co.braremex.event.UploadCompleteEvent;
import co.braremex.event.NoInternetCheckEvent;
import co.braremex.tool.AppUtils;
import co.braremex.tool.PrefsHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

public class MultipartUploader {
    private static final String TAG = MultipartUploader.class.getSimpleName();

    private static HttpURLConnection connection = null;
    private static DataOutputStream outputStream = null;

    /**
     * maxBufferSize caps each copied chunk at 1024 * 1024 = 1,048,576 bytes; the other counters
     * are overwritten on every writeFileField call.
     */
    private static int bytesRead, bytesAvailable, chunkSize, maxBufferSize = 1024 * 1024, responseCode;
    private static byte[] buffer;

    private static String crlf = "\r\n";
    private static String twoHyphens = "--";
    /**
     * Every part starts with "--" plus this boundary, and the body ends with "--*****--". The same
     * value appears in the Content-Type header set in openConnection, which is how the server
     * splits the parts.
     */
    private static String boundary = "*****";

    /**
     * Opens a POST connection with output enabled and caching off. If openConnection throws, the
     * exception is only printed and the conn argument comes back unchanged.
     */
    private static HttpURLConnection openConnection(HttpURLConnection conn, URL connectUrl, String filePath) {
        try {
            conn = (HttpURLConnection) connectUrl.openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            conn.setRequestProperty("uploaded_file", filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return conn;
    }

    /**
     * Writes one text part: the boundary line, a Content-Disposition header with the field name, a
     * blank line, the value as UTF-8 bytes and a closing CRLF. The value must not be null, because
     * getBytes on null throws a NullPointerException that the IOException handler does not catch.
     */
    private static DataOutputStream writeTextField(DataOutputStream dos, String name, String value) {
        try {
            dos.writeBytes(twoHyphens + boundary + crlf);
            dos.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + crlf);
            dos.writeBytes(crlf);
            dos.write(value.getBytes(Charset.forName("UTF-8")));
            dos.writeBytes(crlf);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return dos;
    }

    /**
     * Writes one file part and copies the stream into it in chunks of at most maxBufferSize, each
     * sized from fis.available(). A 2.5 MiB file goes out as 1 MiB, 1 MiB and 0.5 MiB. When
     * available() reaches 0, the read asks for 0 bytes, returns 0 and ends the loop. An empty file
     * writes only the part headers and the CRLF. The filename sent is the full path passed in.
     */
    private static DataOutputStream writeFileField(DataOutputStream dos, FileInputStream fis, String name, String filePath) {
        try {
            dos.writeBytes(twoHyphens + boundary + crlf);
            dos.writeBytes("Content-Disposition: form-data; name=\"" + name + "\";filename=\"" + filePath + "\"" + crlf);
            dos.writeBytes(crlf);

            bytesAvailable = fis.available();

            chunkSize = Math.min(bytesAvailable, maxBufferSize);
            buffer = new byte[chunkSize];

            bytesRead = fis.read(buffer, 0, chunkSize);

            while (bytesRead > 0) {
                dos.write(buffer, 0, chunkSize);

                bytesAvailable = fis.available();

                chunkSize = Math.min(bytesAvailable, maxBufferSize);

                bytesRead = fis.read(buffer, 0, chunkSize);
            }

            dos.writeBytes(crlf);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return dos;
    }

    /**
     * Sends the fields in this order: hashkey from preferences, description, coin, ref, the media
     * part and, when iconPath is given, the icon part.
     */
    public static void uploadPost(String mediaPath, String iconPath, String description, String coin, String ref) {
        try {
            File file = new File(mediaPath);
            File fileIcon = iconPath != null ? new File(iconPath) : null;

            FileInputStream imgIcon = fileIcon != null ? new FileInputStream(fileIcon) : null;
            FileInputStream mediaFile = new FileInputStream(file);

            URL connectUrl = new URL(AppUtils.getHostUrl() + "posts");

            Log.d(TAG, "HTTP request to: " + connectUrl);

            connection = openConnection(connection, connectUrl, mediaPath);

            outputStream = new DataOutputStream(connection.getOutputStream());

            outputStream = writeTextField(outputStream, "hashkey", PrefsHelper.getString("hashkey"));
            outputStream = writeTextField(outputStream, "description", description);
            outputStream = writeTextField(outputStream, "coin", coin);
            outputStream = writeTextField(outputStream, "ref", ref);

            outputStream = writeFileField(outputStream, mediaFile, "file", mediaPath);

            if(iconPath != null) {
                outputStream = writeFileField(outputStream, imgIcon, "file_icon", iconPath);
            }

            // The closing boundary carries two trailing hyphens, which mark the end of the
            // multipart body.
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + crlf);

            mediaFile.close();
            if (imgIcon != null) {
                imgIcon.close();
            }

            outputStream.flush();
            outputStream.close();

            String message;
            // getResponseCode waits for the server's reply to the body that was just written and
            // closed.
            responseCode = connection.getResponseCode();
            message = connection.getResponseMessage();

            Log.d(TAG, "HTTP response is: " + message + ": " + responseCode);

            Log.d(TAG, "response: " + connection.getHeaderFields().toString());

            // Only HTTP 200 counts as success. previous_main_tab is set to 2 before
            // UploadCompleteEvent is posted.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                PrefsHelper.putInt("previous_main_tab", 2);
                EventBus.post(new UploadCompleteEvent());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // The failed upload is reported as no internet.
            EventBus.post(new NoInternetCheckEvent());
        }
    }
    /**
     * Follows the same flow as uploadPost, but sends only the hashkey and one file part to
     * users/image. Success posts UploadCompleteEvent without changing previous_main_tab.
     */
    public static void uploadUserImage(String mediaPath) {
        try {
            File file = new File(mediaPath);

            FileInputStream mediaFile = new FileInputStream(file);

            URL connectUrl = new URL(AppUtils.getHostUrl() + "users/image");

            Log.d(TAG, "HTTP request to: " + connectUrl);

            connection = openConnection(connection, connectUrl, mediaPath);

            outputStream = new DataOutputStream(connection.getOutputStream());

            // The returned stream can be ignored here, because both writers return the same object
            // they were given.
            writeTextField(outputStream, "hashkey", PrefsHelper.getString("hashkey"));

            writeFileField(outputStream, mediaFile, "file", mediaPath);

            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + crlf);

            mediaFile.close();

            outputStream.flush();
            outputStream.close();

            String message;
            responseCode = connection.getResponseCode();
            message = connection.getResponseMessage();

            Log.d(TAG, "HTTP response is: " + message + ": " + responseCode);

            Log.d(TAG, "response: " + connection.getHeaderFields().toString());

            if (responseCode == HttpURLConnection.HTTP_OK) {
                EventBus.post(new UploadCompleteEvent());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // The failed upload is reported as no internet.
            EventBus.post(new NoInternetCheckEvent());
        }
    }
}
