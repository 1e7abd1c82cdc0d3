/*
 * Runs a still-photo preview with the old Camera API, lets the user switch between two cameras,
 * and saves a shot to a fixed temp file. The camera is opened in onResume and released in onPause.
 * The preview starts in whichever of onResume or surfaceCreated runs second, which surfaceReady
 * tracks. An OrientationEventListener, alive only between resume and pause, keeps the last device
 * orientation in 90-degree steps, and that value travels with the file path to
 * UploadPreviewActivity. The album and video buttons replace this screen with the other picker.
 */
package co.braremex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import co.braremex.R;
import co.braremex.tool.Logger;
import co.braremex.tool.PrefsHelper;
import co.braremex.tool.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo camera, the picture counterpart of VideoActivity. The shot is written to a temp file and
 * handed to UploadPreviewActivity with the device orientation at the moment of the shot.
 */
public class PictureActivity extends CommonActivity implements SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceView surfaceView;
    private OrientationEventListener orientationListener;
    /**
     * Either 0 or 1, restored from camera_preference on every resume so the last used camera
     * reopens.
     */
    private int cameraId;
    /**
     * The last bucketed device orientation; it is 0 when no reading has come yet.
     */
    private int orientation;
    private boolean isProfile;
    /**
     * Set when a shot is requested and cleared only if saving fails, so repeated taps cannot start
     * a second capture. On success the activity finishes instead.
     */
    private boolean takingPicture;
    private boolean surfaceReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(PictureActivity.class.toString());

        setContentView(R.layout.activity_picture);
        initActionBar(false);

        isProfile = getIntent().getBooleanExtra("is_profile", false);

        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);

        findViewById(R.id.camera_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.camera_rotate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
        findViewById(R.id.btn_take_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // camera is null between onPause and the next onResume.
                if (camera != null && !takingPicture) {
                    takingPicture = true;
                    camera.takePicture(null, null, pictureCallback);
                }
            }
        });
        findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PictureActivity.this, AlbumActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        .putExtra("is_profile", isProfile));
                // Finishing here means that going back from the album does not return to this
                // screen.
                finish();
            }
        });
        View videoButton = findViewById(R.id.video);
        // A profile photo cannot be a video.
        if (isProfile) {
            videoButton.setVisibility(View.GONE);
        } else {
            videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PictureActivity.this, VideoActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                    finish();
                }
            });
        }
    }

    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera c) {
            // Every shot overwrites the same file, so only the latest photo is kept.
            File picture = new File(StoragePaths.TEMP_DIR, "temp_picture.jpg");
            picture.getParentFile().mkdirs();
            try {
                FileOutputStream out = new FileOutputStream(picture);
                out.write(data);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                takingPicture = false;
                // takePicture stops the preview, so it is restarted to allow another try.
                camera.startPreview();
                return;
            }

            // A front camera held at 0 or 180 gets an extra 180, as in VideoActivity.
            int shotOrientation = orientation;
            if (cameraId == 1 && (shotOrientation == 0 || shotOrientation == 180)) {
                // For example, a shot held at 180 gives 0 and one at 0 gives 180, while 90 and 270
                // pass through unchanged.
                shotOrientation = (shotOrientation + 180) % 360;
            }
            startActivity(new Intent(PictureActivity.this, UploadPreviewActivity.class)
                    .putExtra("picture", picture.getPath())
                    .putExtra("orientation", shotOrientation)
                    .putExtra("is_profile", isProfile));
            // After a successful save the screen closes, which also releases the camera in
            // onPause.
            finish();
        }
    };

    /**
     * Switches between camera 0 and camera 1 and stores the choice, as VideoActivity does.
     */
    private void switchCamera() {
        releaseCamera();
        // Only ids 0 and 1 are used; the new choice is saved before opening, so the next resume
        // reopens it.
        cameraId = cameraId == 0 ? 1 : 0;
        PrefsHelper.putInt("camera_preference", cameraId);
        openCamera();
        // The preview starts at once, without checking surfaceReady.
        startPreview();
    }

    private void openCamera() {
        camera = Camera.open(cameraId);
        Camera.Parameters params = camera.getParameters();
        // Continuous picture focus is set only when the camera lists it; otherwise the default
        // focus mode stays.
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(params);
        }
        // Affects only the on-screen preview, not the saved JPEG data.
        camera.setDisplayOrientation(90);
    }

    private void startPreview() {
        try {
            // A failed attach is only logged, and the preview is still started.
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause releases the camera, so it is reopened on every resume.
        cameraId = PrefsHelper.getIntOrDefault("camera_preference", 0);
        openCamera();
        // On a first start the preview waits for surfaceCreated.
        if (surfaceReady) {
            startPreview();
        }
        orientationListener = new OrientationListener(this);
        orientationListener.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here frees the camera for other apps; onResume opens it again.
        releaseCamera();
        orientationListener.disable();
        orientationListener = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next resume waits for surfaceCreated before starting the preview.
        surfaceReady = false;
    }

    private class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int degrees) {
            // Same buckets as VideoActivity: 0, 90, 180 or 270; an unknown reading keeps the last.
            if (degrees != OrientationEventListener.ORIENTATION_UNKNOWN) {
                // For example, 30 and 330 give 0, 100 gives 90, 200 gives 180 and 300 gives 270;
                // exactly 315 falls to 270.
                if ((degrees < 45) || (degrees > 315)) {
                    orientation = 0;
                } else if (degrees < 135) {
                    orientation = 90;
                } else if (degrees < 225) {
                    orientation = 180;
                } else {
                    orientation = 270;
                }
            }
        }
    }
}
