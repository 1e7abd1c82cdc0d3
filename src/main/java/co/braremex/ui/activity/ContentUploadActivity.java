/*
 * Reads the media path, thumbnail path and post type from its intent and shows the thumbnail. The
 * upload button sends these with the typed description and price through MultipartUploader on a
 * background thread, behind a progress dialog. The screen stays registered on the event bus from
 * onCreate to onDestroy so the completion event can reach it.
 */
package co.braremex.ui.activity;

import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import co.braremex.R;
import co.braremex.api.MultipartUploader;
import co.braremex.bus.EventBus;
import co.braremex.event.UploadCompleteEvent;
import co.braremex.tool.DialogUtils;
import co.braremex.tool.Logger;
import co.braremex.tool.StringUtils;

import com.squareup.otto.Subscribe;

/**
 * Last step of a new post: a description and a coin price, then the upload. The type extra
 * ("video", "picture" or "album") is sent as the post's ref. A successful upload posts
 * UploadCompleteEvent, which closes this screen and shows the profile tab.
 */
public class ContentUploadActivity extends CommonActivity {

    private String mediaPath;
    private String thumbPath;
    private String type;

    private EditText descInput;
    private EditText coinInput;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(ContentUploadActivity.class.toString());

        setContentView(R.layout.activity_content_upload);
        setActionBarTitle(getString(R.string.content_upload_title));

        // Extras are read once; a missing extra leaves its field null, and it is passed on as is.
        mediaPath = getIntent().getStringExtra("img_url");
        thumbPath = getIntent().getStringExtra("thumb_url");
        type = getIntent().getStringExtra("type");

        ((ImageView) findViewById(R.id.thumb_img)).setImageBitmap(BitmapFactory.decodeFile(thumbPath));
        descInput = (EditText) findViewById(R.id.desc_edit);
        coinInput = (EditText) findViewById(R.id.coin_edit);

        findViewById(R.id.upload_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });

        // Registered here and unregistered in onDestroy, so the subscriber lives exactly as long
        // as the screen.
        EventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    private void upload() {
        final String description = descInput.getText().toString();
        String coinText = coinInput.getText().toString();
        // An empty price field sends "0"; any other text, even spaces, is sent unchanged.
        final String coin = StringUtils.isEmpty(coinText) ? "0" : coinText;

        progressDialog = DialogUtils.showProgressDialog(this, getString(R.string.loading), false);
        // Runs uploadPost to its end off the main thread, then dismisses the dialog back on the UI
        // thread, which owns the dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MultipartUploader.uploadPost(mediaPath, thumbPath, description, coin, type);
                // Reached after UploadCompleteEvent was queued on success; on failure this lets
                // the user try again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    @Subscribe
    public void onUploadCompleteEvent(UploadCompleteEvent event) {
        // progressDialog is null when this screen instance never started an upload, since every
        // registered instance receives the event.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Finishing also leads to onDestroy, which unregisters this subscriber.
        finish();
    }
}
