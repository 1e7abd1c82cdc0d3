/*
 * Holds one user row's views: info layout, avatar, name and info text.
 */
package co.braremex.ui.holders;

import android.widget.LinearLayout;
import android.widget.TextView;

import co.braremex.ui.tools.BridgeImgView;

public class UserHolder {
  public LinearLayout infoLayout;
  public BridgeImgView avatar;
  public TextView nameText;
  public TextView infoText;
}
