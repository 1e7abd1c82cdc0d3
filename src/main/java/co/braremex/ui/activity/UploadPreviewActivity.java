/*
 * Shows a just-captured picture or video and lets the user save a gallery copy, return to the
 * camera, or go on to upload. For a picture, the file is decoded, rotated and written back over
 * the same path, then the image editor opens. A successful edit (request code 1) sets edited and
 * imageUri, and later steps read the edited file instead of mediaPath. For a video, the first
 * frame is written to the thumbnail path, and a play button opens the file in an outside viewer.
 * OK, or a finished edit, uploads a profile image on a background thread or passes paths and a
 * type to ContentUploadActivity.
 */
package co.braremex.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import co.braremex.R;
import co.braremex.api.MultipartUploader;
import co.braremex.tool.Logger;
import co.braremex.tool.MediaScanner;
import co.braremex.tool.MediaUtil;
import co.braremex.tool.StoragePaths;

import com.adobe.creativesdk.aviary.AdobeImageIntent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UploadPreviewActivity extends CommonActivity {

    private static final String TAG = UploadPreviewActivity.class.getSimpleName();

    /**
     * Public and static, so it outlives this instance; initLayout clears it and the save button
     * sets it once a save begins.
     */
    public static boolean saveStarted;

    private ImageView pictureView;
    private ImageButton playButton;
    private ImageButton saveButton;
    private Button okButton;

    private String mediaPath;
    private String thumbnailPath;
    private boolean isVideo;
    private Intent intent;
    private File outputFile;
    private int orientation;
    private Uri imageUri;
    /**
     * saved limits the save button to one copy per visit; edited is set only by a successful
     * editor result.
     */
    private boolean saved;
    private boolean edited;
    private boolean isProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(UploadPreviewActivity.class.toString());

        initLayout();
    }

    private void initLayout() {
        setContentView(R.layout.activity_upload_preview);
        initToolbar(false);

        saveStarted = false;
        saved = false;

        // When true, the rotated picture skips MediaUtil.processBitmap and OK uploads the image
        // instead of opening ContentUploadActivity.
        isProfile = getIntent().getBooleanExtra("is_profile", false);

        saveButton = (ImageButton) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second press only shows a toast, so at most one gallery copy is made while
                // this screen is open.
                if (!saved) {
                    saved = true;
                    saveStarted = true;
                    saveToGallery();
                } else {
                    Toast.makeText(UploadPreviewActivity.this, getString(R.string.camera_save_already), Toast.LENGTH_SHORT).show();
                }
            }
        });

        pictureView = (ImageView) findViewById(R.id.picture_preview);

        playButton = (ImageButton) findViewById(R.id.btn_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The video goes to whatever app handles video/mp4, through a file Uri built from
                // mediaPath.
                Uri video = Uri.fromFile(new File(mediaPath));
                Intent intent = new Intent(Intent.ACTION_VIEW, video);
                intent.setDataAndType(video, "video/mp4");
                startActivity(intent);
            }
        });

        intent = getIntent();
        if (intent.hasExtra("picture")) {
            isVideo = false;
            mediaPath = intent.getStringExtra("picture");
            thumbnailPath = mediaPath;
            orientation = intent.getIntExtra("orientation", 0);
            // rotateBitmap overwrites the file at mediaPath and sets outputFile, so it has to run
            // before outputFile is used to build the editor's Uri below.
            pictureView.setImageBitmap(rotateBitmap(BitmapFactory.decodeFile(mediaPath), orientation));
            Log.d(TAG, "orientation: " + orientation);

            Uri pic = Uri.fromFile(outputFile);

            // The editor opens on the rotated file; its result comes back in onActivityResult with
            // request code 1.
            Intent newIntent = new AdobeImageIntent.Builder(this)
                    .withPreviewSize(2000)
                    .setData(pic)
                    .build();

            startActivityForResult(newIntent, 1);
        } else if (intent.hasExtra("video")) {
            isVideo = true;
            playButton.setVisibility(View.VISIBLE);
            mediaPath = intent.getStringExtra("video");
            // The thumbnail path comes from the caller; createVideoThumbnail then writes the first
            // frame there and shows it.
            thumbnailPath = intent.getStringExtra("thumbnail");
            createVideoThumbnail(mediaPath);
        }

        okButton = (Button) findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Profile uploads run on a plain thread with no result handling, and the screen
                // closes right away.
                if (isProfile) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MultipartUploader.uploadUserImage(mediaPath);
                        }
                    }).start();
                } else {
                    Intent newIntent = new Intent(UploadPreviewActivity.this, ContentUploadActivity.class);
                    // For pictures thumbnailPath equals mediaPath, so an edited picture sends the
                    // rotated original as its thumbnail and the edited file as img_url.
                    newIntent.putExtra("thumb_url", thumbnailPath);
                    if (isVideo) {
                        newIntent.putExtra("img_url", mediaPath);
                        newIntent.putExtra("type", "video");
                    } else {
                        if (edited) {
                            newIntent.putExtra("img_url", imageUri.getPath());
                        } else {
                            newIntent.putExtra("img_url", mediaPath);
                        }
                        newIntent.putExtra("type", "picture");
                    }
                    startActivity(newIntent);
                }
                finish();
            }
        });
    }

    /**
     * Rotates by orientation plus 90 degrees: an orientation of 0 turns the image 90 degrees, and
     * 270 turns it a full 360. Orientations 0 and 180 count as portrait for
     * MediaUtil.processBitmap, which profile pictures skip. The result is written back over
     * mediaPath as a quality-100 JPEG with outputFile pointing at it, so the saved, uploaded and
     * edited copies are all the rotated one. Write errors are only printed, and the rotated bitmap
     * is returned either way.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation + 90);

        boolean isPortrait = orientation == 0 || orientation == 180;
        Bitmap rotatedBitmap;
        if (isProfile) {
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else {
            rotatedBitmap = MediaUtil.processBitmap(this,
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true),
                    isPortrait);
        }

        try {
            outputFile = new File(mediaPath);
            OutputStream out = new FileOutputStream(outputFile);
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotatedBitmap;
    }

    /**
     * Takes the frame at time 0, creates the thumbnail's parent directories if needed, writes the
     * frame as a quality-100 JPEG to thumbnailPath, and then shows the file decoded back from
     * disk.
     */
    private void createVideoThumbnail(String videoPath) {
        File videoFile = new File(videoPath);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoFile.getAbsolutePath());
        Bitmap bitmap = retriever.getFrameAtTime(0);

        try {
            // The retriever is released as soon as the frame is taken, before any file work.
            retriever.release();
            File thumbnailFile = new File(thumbnailPath);
            File outputDir = thumbnailFile.getParentFile();
            if (outputDir != null) {
                outputDir.mkdirs();
            }
            OutputStream out = new FileOutputStream(thumbnailFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        pictureView.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The temporary capture is dropped from the media store before returning to the camera.
        removeFromMediaStore();

            // Which camera screen reopens depends on which extra started this screen.
            if (intent.hasExtra("picture")) {
                startActivity(new Intent(this, PictureActivity.class));
                finish();
            } else if (intent.hasExtra("video")) {
                startActivity(new Intent(this, VideoActivity.class));
                finish();
            }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled edit leaves edited false, so the rotated capture stays in use.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // edited makes the OK button, saveToGallery and removeFromMediaStore read
                    // imageUri's path instead of mediaPath. This assumes data is non-null on
                    // RESULT_OK.
                    edited = true;
                    imageUri = data.getData();
                    pictureView.setImageURI(imageUri);

                    // An edited profile photo is uploaded as the profile image, as the OK button
                    // does.
                    if (isProfile) {
                        final String editedPath = imageUri.getPath();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MultipartUploader.uploadUserImage(editedPath);
                            }
                        }).start();
                        finish();
                        break;
                    }

                    // A finished edit goes straight on to ContentUploadActivity without waiting
                    // for the OK button.
                    Intent newIntent = new Intent(UploadPreviewActivity.this, ContentUploadActivity.class);
                    newIntent.putExtra("thumb_url", thumbnailPath);
                    newIntent.putExtra("img_url", imageUri.getPath());
                    newIntent.putExtra("type", "picture");
                    startActivity(newIntent);

                    finish();
                    break;
            }
        }
    }

    /**
     * Copies the current media into a new file under StoragePaths.BRAREMEX_DIR, reading the edited
     * file when there is one, then passes the new file to MediaScanner.
     */
    private void saveToGallery() {
        // The name is built from the current date and time to the second, such as
        // BrareMex20261215_143005.
        String timeStamp = "BrareMex" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());

        File output;

        if (isVideo) {
            output = new File(StoragePaths.BRAREMEX_DIR, timeStamp + ".mp4");
        } else {
            output = new File(StoragePaths.BRAREMEX_DIR, timeStamp + ".jpg");
        }

        // Parent directories are created first, since FileOutputStream fails when they are
        // missing.
        File outputDir = output.getParentFile();
        if (outputDir != null){
            outputDir.mkdirs();
        }

        try {
            InputStream in;

            if (edited) {
                in = new FileInputStream(new File(imageUri.getPath()));
            } else {
                in = new FileInputStream(new File(mediaPath));
            }

            OutputStream out = new FileOutputStream(output);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; each write copies at most
            // 1024 bytes.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

            // The success toast is reached only when the whole copy finished without an exception.
            Toast.makeText(this, getString(R.string.camera_save), Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        new MediaScanner(this, output);
    }

    /**
     * Asks MediaUtil.deleteFromMediaStore to drop the capture, plus the video thumbnail or the
     * edited picture when there is one; for a plain picture the thumbnail is the capture itself,
     * so one entry covers both.
     */
    private void removeFromMediaStore() {
        File fileToDelete = new File(mediaPath);
        MediaUtil.deleteFromMediaStore(getContentResolver(), fileToDelete);

        if (isVideo) {
            fileToDelete = new File(thumbnailPath);
            MediaUtil.deleteFromMediaStore(getContentResolver(), fileToDelete);
        } else {
            if (edited) {
                fileToDelete = new File(imageUri.getPath());
                MediaUtil.deleteFromMediaStore(getContentResolver(), fileToDelete);
            }
        }
    }
}
