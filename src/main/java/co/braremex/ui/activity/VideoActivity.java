/*
 * Records a short video from the device camera and hands it to UploadPreviewActivity. onResume
 * opens the camera from the saved preference, the surface callbacks attach and start the preview,
 * and onPause frees the recorder, then the camera. The record button stays disabled until the
 * length limit arrives from settings. A first press runs MediaPrepareTask, which sets up and
 * starts MediaRecorder off the main thread and posts StartRecordingEvent; its subscriber starts
 * the countdown that fills the progress bar. A second press or the countdown's end calls
 * finishRecording, which stops the recorder and opens the preview with fixed video and thumbnail
 * paths.
 */
package co.braremex.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.braremex.R;
import co.braremex.api.BaseApi;
import co.braremex.api.UserApi;
import co.braremex.bus.EventBus;
import co.braremex.event.StartRecordingEvent;
import co.braremex.data.model.SettingsModel;
import co.braremex.tool.AppUtils;
import co.braremex.tool.Logger;
import co.braremex.tool.MediaUtil;
import co.braremex.tool.PrefsHelper;
import co.braremex.tool.StoragePaths;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;

public class VideoActivity extends CommonActivity implements SurfaceHolder.Callback {

    private static final String TAG = VideoActivity.class.getSimpleName();
    /**
     * This is static, so a limit loaded from settings carries over to later instances. The default
     * is 15 s. The countdown, the progress bar max and the recorder's own limit all use it.
     */
    private static int maxDuration = 15 * 1000;

    private Camera camera;
    private SurfaceView surfaceView;
    private ImageButton recordButton;
    private ImageButton backButton;
    private ImageButton rotateButton;
    private TextView albumButton;
    private TextView pictureButton;
    private ProgressBar progressBar;
    private ImageView focusSquare;
    private Runnable autoFocusRunnable;
    private Runnable hideFocusRunnable;
    private Animation focusAnimation;
    /**
     * Exists only between onResume and onPause; enableOrientationListener and
     * disableOrientationListener create and drop it.
     */
    private OrientationEventListener mOrientationListener;
    private int centerX;
    private int centerY;
    /**
     * Device tilt bucketed to 0, 90, 180 or 270 by OrientationListener; prepareRecorder turns it
     * into the recorder's orientation hint.
     */
    private int orientation;

    /**
     * isRecording is set from the background task once the recorder has started, while
     * recordingStarted is set on the main thread at the first press; stopping keeps a second stop
     * press from running finishRecording twice.
     */
    private boolean isRecording = false;
    private boolean isFrontCamera = false;
    private MediaRecorder mediaRecorder;
    /**
     * Main-thread handler for the delayed focus runnables, so they can be removed when another tap
     * arrives or the screen pauses.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private int cameraId;
    private File videoFile;
    private String videoPath;
    private String thumbnailPath;
    private boolean recordingStarted;
    private CountDownTimer countDownTimer;
    private boolean stopping;
    private long recordStartTime;

    /**
     * Focus results are ignored; the tap handler plays the animation without waiting for one.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(VideoActivity.class.toString());

        initScreenSize();

        setContentView(R.layout.activity_video);
        initActionBar(false);

        focusSquare = (ImageView) findViewById(R.id.focus_sq);
        focusAnimation = AnimationUtils.loadAnimation(this, R.anim.focus);

        backButton = (ImageButton) findViewById(R.id.camera_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "back button onclick");
                finish();
            }
        });

        loadRecordingTime();

        rotateButton = (ImageButton) findViewById(R.id.camera_rotate_btn);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recorder holds the camera while recording.
                if (!recordingStarted) {
                    switchCamera();
                }
            }
        });

        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The focus square is centered on the touch by shifting it 30 dp up and left. After 500 ms
        // the camera autofocuses and the square animates, and after 3000 ms it hides. Pending
        // runnables from an earlier tap are removed first, so only the last tap's timers fire.
        // Returning false leaves the touch unconsumed.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();

                focusSquare.setX(x - AppUtils.dpToPixels(30));
                focusSquare.setY(y - AppUtils.dpToPixels(30));
                focusSquare.setVisibility(View.VISIBLE);

                removeAutoFocusRunnable();
                removeHideFocusRunnable();

                hideFocusRunnable = new Runnable() {
                    @Override
                    public void run() {
                        focusSquare.setVisibility(View.GONE);
                    }
                };

                handler.postDelayed(hideFocusRunnable, 3000);

                autoFocusRunnable = new Runnable() {
                    @Override
                    public void run() {
                        camera.autoFocus(autoFocusCallback);
                        focusSquare.startAnimation(focusAnimation);
                    }
                };
                handler.postDelayed(autoFocusRunnable, 500);

                return false;
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Uses the default or an earlier loaded limit; loadRecordingTime sets the max again when
        // settings arrive.
        progressBar.setMax(maxDuration);

        recordButton = (ImageButton) findViewById(R.id.btn_take_video);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stopping is not reset here, since finishRecording closes the screen.
                if (recordingStarted && !stopping) {
                    stopping = true;

                    // A stop pressed under one second after the start waits one more second, since
                    // MediaRecorder.stop throws right after start; a press at 400 ms finishes at
                    // about 1400 ms. recordStartTime is taken when the task is launched, a little
                    // before the recorder really starts.
                    long duration = System.currentTimeMillis() - recordStartTime;
                    if (duration < 1000) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishRecording();
                            }
                        }, 1000);
                    } else {
                        finishRecording();
                    }
                } else if (!recordingStarted) {
                    removeAutoFocusRunnable();
                    removeHideFocusRunnable();

                    recordingStarted = true;
                    toggleRecording();
                    recordStartTime = System.currentTimeMillis();

                    recordButton.setImageResource(R.drawable.btn_camera_video_stop);
                }
            }
        });
        // Enabled only in loadRecordingTime's onSuccess, so recording cannot begin before the
        // limit is known.
        recordButton.setEnabled(false);
        albumButton = (TextView) findViewById(R.id.album);
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(VideoActivity.this, AlbumActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                finish();
            }
        });
        pictureButton = (TextView) findViewById(R.id.picture);
        pictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(VideoActivity.this, PictureActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                finish();
            }
        });
    }

    /**
     * Counts down maxDuration on a 1 ms interval, moving the progress bar by elapsed time.
     */
    private void startCountDown() {
        Log.d(TAG, "max duration: " + maxDuration);
        countDownTimer = new CountDownTimer(maxDuration, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is measured against the limit. For example, 4000 ms left of 15000 gives
                // progress 11000.
                progressBar.setProgress((int) (maxDuration - millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // Leaving the screen has already released the recorder.
                if (mediaRecorder != null) {
                    finishRecording();
                }
            }
        }.start();
    }

    private void cancelCountDown() {
        // countDownTimer is assigned only when StartRecordingEvent arrives, so this expects
        // recording to have started.
        countDownTimer.cancel();
    }

    /**
     * Cancels the pending runnable and clears the field, so a later call does nothing.
     */
    private void removeAutoFocusRunnable() {
        if (autoFocusRunnable != null) {
            handler.removeCallbacks(autoFocusRunnable);
            autoFocusRunnable = null;
        }
    }

    private void removeHideFocusRunnable() {
        if (hideFocusRunnable != null) {
            handler.removeCallbacks(hideFocusRunnable);
            hideFocusRunnable = null;
        }
    }

    /**
     * While recording, stops the recorder, deletes the file if stop throws, gives the camera back
     * and frees it; otherwise starts MediaPrepareTask.
     */
    private void toggleRecording() {
        if (isRecording) {
            try {
                mediaRecorder.stop();  // stop the recording
            } catch (RuntimeException e) {
                Log.d(TAG, "RuntimeException: stop() is called immediately after start()");
                videoFile.delete();
            }
            releaseRecorder();
            // Lock camera for later use i.e taking it back from MediaRecorder.
            // MediaRecorder doesn't need it anymore and we will release it later.
            camera.lock();
            isRecording = false;
            releaseCamera();
        } else {
            // Initialize video camera
            new MediaPrepareTask().execute(null, null, null);
        }
    }

    /**
     * Stops and frees the recorder; releaseRecorder also relocks the camera.
     */
    private void stopRecording() {
        mediaRecorder.stop();
        releaseRecorder();

        Toast.makeText(this, "stop recording!", Toast.LENGTH_LONG).show();
    }

    /**
     * Prepares and starts the recorder on a background thread; onPostExecute runs on the main
     * thread and closes the screen when preparation failed, for example when storage is not
     * mounted.
     */
    class MediaPrepareTask extends AsyncTask<Void, Void, Boolean> {

        protected Boolean doInBackground(Void... voids) {
            if (!prepareRecorder()) {
                releaseRecorder();
                return false;
            }

            mediaRecorder.start();

            // Posting this event starts the countdown through onStartRecordingEvent.
            EventBus.post(new StartRecordingEvent());

            isRecording = true;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        protected void handleResult(Boolean result) {
            if (!result) {
                finish();
            }
        }
    }

    /**
     * The countdown is cancelled first so its onFinish cannot run this again. The file is then
     * processed with MediaUtil.processMedia and UploadPreviewActivity opens with both paths; that
     * screen writes the first frame to the thumbnail path.
     */
    private void finishRecording(){
        cancelCountDown();
        stopRecording();

        MediaUtil.processMedia(this, videoPath, false);

        Intent intent = new Intent(VideoActivity.this, UploadPreviewActivity.class);
        intent.putExtra("video", videoPath);
        intent.putExtra("thumbnail", thumbnailPath);
        startActivity(intent);
        finish();
    }

    /**
     * Frees the current camera, flips between ids 0 and 1, stores the choice under
     * camera_preference for onResume, then reopens, configures and restarts the preview on the
     * same surface. Id 1 is treated as the front camera.
     */
    public void switchCamera() {
        camera.stopPreview();
        camera.release();

        if (cameraId == 0) {
            cameraId = 1;
        } else {
            cameraId = 0;
        }

        PrefsHelper.putInt("camera_preference", cameraId);
        isFrontCamera = cameraId == 1;
        camera = Camera.open(cameraId);
        configureCamera();

        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventBus.register(this);

        enableOrientationListener();

        // Camera 0 is used when no preference is stored. The preview is attached and started by
        // the surface callbacks, not here.
        cameraId = PrefsHelper.getIntOrDefault("camera_preference", 0);
        camera = Camera.open(cameraId);

        if (cameraId == 1) {
            isFrontCamera = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Order matters: releaseRecorder calls camera.lock, so the camera must still be held when
        // it runs.
        releaseRecorder();       // if you are using MediaRecorder, release it first
        releaseCamera();
        EventBus.unregister(this);

        disableOrientationListener();

        removeAutoFocusRunnable();
        removeHideFocusRunnable();
    }

    /**
     * reset clears the configuration before release frees the recorder; lock then hands the camera
     * back to this app after the unlock in prepareRecorder.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();   // clear recorder configuration
            mediaRecorder.release(); // release the recorder object
            mediaRecorder = null;
            camera.lock();           // lock camera for later use
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();        // release the camera for other applications
            camera = null;
        }
    }

    /**
     * Configures in the order MediaRecorder needs: camera and sources, output format, encoders and
     * their settings, then output file and prepare. Records 1280x720 H.264 at 30 fps and 2 Mbit/s
     * with mono AAC at 44.1 kHz and 96 kbit/s, and stops itself at maxDuration.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean prepareRecorder() {
        boolean result = false;

        mediaRecorder = new MediaRecorder();

        // The camera must be unlocked before the recorder can use it.
        camera.unlock();
        mediaRecorder.setCamera(camera);

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        mediaRecorder.setAudioChannels(1);
        mediaRecorder.setMaxDuration(maxDuration);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setVideoSize(1280, 720);
        mediaRecorder.setVideoEncodingBitRate(2000000);
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setAudioEncodingBitRate(96000);

        // For the front camera in the 0 and 180 buckets, 180 degrees are added first. Back camera
        // at 0 gives a hint of 90, front camera at 0 becomes 180 and gives 270, and 270 gives 0.
        // This writes the orientation field, which the listener overwrites on its next change.
        if (isFrontCamera && (orientation == 0 || orientation == 180)) {
            orientation += 180;
        }
        mediaRecorder.setOrientationHint((orientation + 90) % 360);

        // A null file leaves result false, so the task frees the recorder and the screen closes.
        videoFile = getOutputFile();
        if (videoFile != null) {
            mediaRecorder.setOutputFile(videoFile.getPath());
            try {
                mediaRecorder.prepare();
                result = true;
            } catch (IllegalStateException e) {
                Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
                releaseRecorder();
            } catch (IOException e) {
                Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
                releaseRecorder();
            }
        }
        return result;
    }

    /**
     * Sets a 1280x720 preview, continuous video focus when the camera lists it, and turns the
     * preview 90 degrees.
     */
    private void configureCamera() {
        Camera.Parameters params = camera.getParameters();
        params.setPreviewSize(1280, 720);

        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        camera.setParameters(params);
        camera.setDisplayOrientation(90);
    }

    /**
     * Configures the camera and starts the preview after surfaceCreated has attached the holder.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        configureCamera();

        camera.startPreview();
    }

    /**
     * Attaches the preview to the surface; errors are only printed.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Returns null when external storage is not mounted. Otherwise sets videoPath and
     * thumbnailPath to fixed names in StoragePaths.BRAREMEX_DIR, so each recording overwrites the
     * previous temp files, and creates the directory if needed.
     */
    public File getOutputFile() {

        File video = null;

        if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return video;
        } else {
            videoPath = StoragePaths.BRAREMEX_DIR + File.separator
                    + "temp_vid.mp4";
            thumbnailPath = StoragePaths.BRAREMEX_DIR + File.separator
                    + "temp_image.jpg";
            video = new File(videoPath);
            File videoDir = video.getParentFile();
            if (videoDir != null) {
                videoDir.mkdirs();
            }
        }

        return video;
    }

    /**
     * Stores half the display size in pixels; a 1080 by 1920 display gives 540 and 960.
     */
    private void initScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        centerX = size.x / 2;
        centerY = size.y / 2;
    }

    /**
     * Registered on EventBus between onResume and onPause; MediaPrepareTask posts the event after
     * starting the recorder.
     */
    @Subscribe
    public void onStartRecordingEvent(StartRecordingEvent e){
        startCountDown();
    }

    public void enableOrientationListener() {
        if (mOrientationListener == null) {
            mOrientationListener = new OrientationListener(this);
            mOrientationListener.enable();
        }
    }

    public void disableOrientationListener() {
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
    }

    /**
     * Hides the status bar again each time the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
    }

    /**
     * Reads recording_video_time in seconds through UserApi.getSettings and converts it to
     * milliseconds, so 20 gives 20000, then updates the progress bar and enables recording. Only
     * onSuccess is handled.
     */
    private void loadRecordingTime() {
        UserApi.getInstance().getSettings("recording_video_time", new BaseApi.ResponseListener<SettingsModel>() {
            @Override
            public void onSuccess(SettingsModel result) {
                maxDuration = result.row.recording_video_time * 1000;
                progressBar.setMax(maxDuration);
                recordButton.setEnabled(true);
            }
        });
    }

    private class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        /**
         * Below 45 or above 315 is 0, below 135 is 90, below 225 is 180, anything else 270; 100
         * gives 90 and 320 gives 0. ORIENTATION_UNKNOWN leaves the last value in place.
         */
        @Override
        public void onOrientationChanged(int degrees) {
            Log.d(TAG, "orientation: "  + degrees);
            if (degrees != OrientationEventListener.ORIENTATION_UNKNOWN) {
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
