/*
 * Fetches the app's store listing page in the background and pulls the published version string
 * out of its HTML. doInBackground passes the task's arguments to fetchLatestVersion, which runs
 * one HTTP GET with connect and read timeouts. It then scans the page line by line for the version
 * markup and keeps the text between that markup and the closing div tags. The result, or null, is
 * the task's return value.
 */
package co.braremex.tool;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class VersionChecker extends AsyncTask {

    /**
     * Last version found; it stays null until a matching line is read.
     */
    String latestVersion;

    @Override
    protected Object doInBackground(Object[] params) {
        // Copies the untyped arguments into a String array; a non-String argument makes
        // Arrays.copyOf throw ArrayStoreException.
        return fetchLatestVersion(Arrays.copyOf(params, params.length, String[].class));
    }

    protected String fetchLatestVersion(String... strings) {
        try {
            HttpParams httpParameters = new BasicHttpParams();
            // Allows 4 seconds to connect and, below, 5 seconds of silence while reading before
            // the request fails.
            int timeoutConnection = 4000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 5000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpGet request = new HttpGet("https://play.google.com/store/apps/details?id=co.braremex");
            HttpResponse response = client.execute(request);
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("itemprop=\"softwareVersion\"> ")) {
                    // 28 is the length of the marker, so the substring starts just after the last
                    // occurrence of the marker on the line.
                    line = line.substring((line.lastIndexOf("itemprop=\"softwareVersion\"> ")) + 28);
                    // Keeps the text up to the closing markup, e.g. "1.2.3" from "1.2.3  </div>
                    // </div>"; a line without that markup is skipped.
                    if (line.contains("  </div> </div>")) {
                        latestVersion = line.substring(0, line.indexOf("  </div> </div>"));
                    }
                }
            }
            reader.close();
            client.getConnectionManager().shutdown();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null if no line matched or an IOException stopped the read. When several lines
        // match, the last one read wins.
        return latestVersion;
    }
}
