package co.braremex.ui.comp;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Shows a loaded profile photo as a circle, the same shape the other profile pictures get.
 */
public class RoundedBitmapDisplayer extends CircleBitmapDisplayer {
}
