/*
 * Asks the system media scanner to scan one file. The constructor connects,
 * onMediaScannerConnected starts the scan once the connection is up, and onScanCompleted
 * disconnects. Each instance serves a single file.
 */
package co.braremex.tool;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection scannerConnection;
    private File file;

    public MediaScanner(Context context, File file) {
        this.file = file;
        scannerConnection = new MediaScannerConnection(context, this);
        scannerConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        scannerConnection.scanFile(file.getAbsolutePath(), null);
    }
    @Override
    public void onScanCompleted(String path, Uri uri) {
        scannerConnection.disconnect();
    }
}
