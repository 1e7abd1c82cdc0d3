/*
 * Holds the views of one comment row so an adapter can look them up once per inflated row and
 * reuse them when the row is recycled.
 */
package co.braremex.ui.holders;

import android.widget.RelativeLayout;
import android.widget.TextView;

import co.braremex.ui.tools.BridgeImgView;

/**
 * Field bag for one comment row's views. Every field is null until assigned.
 */
public class CommentHolder {
  public RelativeLayout profileLayout;
  public BridgeImgView profileImage;
  public TextView accountText;
  public TextView commentText;
  public TextView dateText;
}
