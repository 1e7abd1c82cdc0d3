/*
 * Every path that shows a picture cancels the previous load first, so at most one Volley request
 * is tied to the view and the last call wins. Both the local path and the loaded path round the
 * picture through ImageUtils.roundCorners with the caller's divisor.
 */
package co.braremex.ui.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import co.braremex.tool.AppUtils;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * ImageView that shows a picture, loaded through Volley or given as a bitmap, with rounded
 * corners. The radius is a divisor of the picture's side: 2 gives a circle (see
 * ImageUtils.roundCorners).
 */
public class BridgeImgView extends ImageView {
    /**
     * The load still in flight for this view. A recycled row cancels it before showing another
     * picture, so a late response cannot overwrite the new one.
     */
    private ImageLoader.ImageContainer pendingLoad;

    public BridgeImgView(Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from XML.
     */
    public BridgeImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows a local bitmap with the same rounding as loadWithRadius.
     */
    public void setPendingBitmap(Bitmap bitmap, int radius) {
        // Cancelling first keeps a network load started earlier from replacing this bitmap.
        cancelPendingLoad();
        setImageBitmap(ImageUtils.roundCorners(bitmap, radius));
    }

    /**
     * Loads the picture through the shared Volley loader. A server path gets the image base in
     * front of it, and a full URL is used as it is. Until the picture arrives the view is empty;
     * a failed load leaves it empty.
     */
    public void loadWithRadius(String url, ImageLoader imageLoader, final int radius) {
        cancelPendingLoad();
        // Volley may answer from its memory cache inside get(), before pendingLoad is assigned,
        // with isImmediate true.
        pendingLoad = imageLoader.get(AppUtils.getFullImageUrl(url), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    setImageBitmap(ImageUtils.roundCorners(bitmap, radius));
                } else {
                    // Volley's first, immediate answer has no bitmap when the image is not cached.
                    // Clearing here removes the picture a recycled view still shows.
                    setImageDrawable(null);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    private void cancelPendingLoad() {
        if (pendingLoad != null) {
            pendingLoad.cancelRequest();
            // Cleared so a second cancel does nothing.
            pendingLoad = null;
        }
    }
}
