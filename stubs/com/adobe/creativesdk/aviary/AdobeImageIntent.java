// Stand-in for the Adobe Creative SDK image editor intent, which can't be had here. The Builder
// makes the Intent of an editor screen (action ACTION_EDIT_IMAGE, data = the image to edit, extra
// EXTRA_PREVIEW_SIZE = the preview size). The app starts it for result; whoever runs the app plays
// that screen and answers RESULT_OK with the edited image's file Uri as the result Intent's data
// (the callers read data.getData().getPath()), or RESULT_CANCELED to leave the image unedited.
package com.adobe.creativesdk.aviary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AdobeImageIntent {
    public static final String ACTION_EDIT_IMAGE = "com.adobe.creativesdk.aviary.EDIT_IMAGE";
    public static final String EXTRA_PREVIEW_SIZE = "preview_size";

    private AdobeImageIntent() {
    }

    public static class Builder {
        private final Context context;
        private int previewSize;
        private Uri data;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withPreviewSize(int previewSize) {
            this.previewSize = previewSize;
            return this;
        }

        public Builder setData(Uri data) {
            this.data = data;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(ACTION_EDIT_IMAGE);
            // The intent is limited to the app's own package, whereas the SDK's editor screen is
            // an activity shipped inside the SDK.
            intent.setPackage(context.getPackageName());
            intent.setData(data);
            intent.putExtra(EXTRA_PREVIEW_SIZE, previewSize);
            return intent;
        }
    }
}
