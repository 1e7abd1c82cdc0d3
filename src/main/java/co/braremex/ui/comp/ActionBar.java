/*
 * Custom title bar that inflates its own layout into itself and offers setters for the title, the
 * back button and a right-hand button area. One of three title TextViews is shown at a time,
 * chosen by the public key strings passed to setTitleStyle and setTitleColorStyle. The back button
 * and the layout around it share one click action, and a touch listener keeps the layout's pressed
 * state in step with the button. Views added to buttonArea pile up until removed, and several
 * helpers put the click listener on buttonArea itself rather than on the added views.
 */
package co.braremex.ui.comp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.app.BridgeApplication;

public class ActionBar extends RelativeLayout {
	/**
	 * These strings pick which title view the style methods change; they are compared with equals,
	 * so any other value is ignored.
	 */
	public static String leftTitleKey = "left_title";
	public static String centerTitleKey = "center_title";
	public static String standardTitleKey = "standard_title";
	private TextView developerText;
	private TextView titleCenterText;
	private TextView titleText;
	private ImageButton backButton;
	private ViewGroup backLayout;
	private TextView titleLeftText;
	private LinearLayout buttonArea;
	private ImageView titleShadow;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initViews();
	}

	public ActionBar(Context context) {
		super(context);
		this.initViews();
	}

	private void initViews() {
		// attachToRoot is true, so the layout's views become children of this bar and the
		// findViewById calls below can find them.
		LayoutInflater.from(this.getContext()).inflate(R.layout.comp_action_bar, this, true);
		super.setBackgroundResource(R.color.braremex);
		this.developerText = (TextView) this.findViewById(R.id.developer);
		this.titleText = (TextView) this.findViewById(R.id.title);
		this.titleCenterText = (TextView) this.findViewById(R.id.title_center);
		this.titleLeftText = (TextView) this.findViewById(R.id.title_left);
		this.backLayout = (ViewGroup) this.findViewById(R.id.back_layout);
		this.backButton = (ImageButton) this.findViewById(R.id.back_btn);
		this.buttonArea = (LinearLayout) this.findViewById(R.id.btn_area);
		this.titleShadow = (ImageView) this.findViewById(R.id.title_shadow);

		// Mirror the back button's press state on the surrounding layout
		this.backButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ActionBar.this.backLayout.setPressed(true);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Unpressing the layout unpresses the button too, so the button's own click does
					// not run and the action runs once, from here.
					ActionBar.this.backLayout.setPressed(false);
					ActionBar.this.backLayout.performClick();
				}
				// Returning false leaves the event unconsumed, so the ImageButton still receives
				// it.
				return false;
			}
		});
	}

	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
	}

	public void setTitle(CharSequence title) {
		this.setTitleStyle(title, standardTitleKey);
	}

	public void setTitleStyle(CharSequence title, String style) {
		// After a matching call, exactly one of the three title views is visible; an unknown style
		// changes nothing, and a null style throws.
		if (style.equals(standardTitleKey)) {
			this.titleText.setVisibility(VISIBLE);
			this.titleLeftText.setVisibility(GONE);
			this.titleCenterText.setVisibility(GONE);
			this.titleText.setText(title);
		} else if (style.equals(leftTitleKey)) {
			this.titleText.setVisibility(GONE);
			this.titleLeftText.setVisibility(VISIBLE);
			this.titleCenterText.setVisibility(GONE);
			this.titleLeftText.setText(title);
		} else if (style.equals(centerTitleKey)) {
			this.titleText.setVisibility(GONE);
			this.titleLeftText.setVisibility(GONE);
			this.titleCenterText.setVisibility(VISIBLE);
			this.titleCenterText.setText(title);
		}
	}

	public void setTitleColor(int color) {
		this.setTitleColorStyle(standardTitleKey, color);
	}

	public void setTitleColorStyle(String style, int color) {
		if (style.equals(standardTitleKey)) {
			this.titleText.setTextColor(color);
		} else if (style.equals(leftTitleKey)) {
			this.titleLeftText.setTextColor(color);
		} else if (style.equals(centerTitleKey)) {
			this.titleCenterText.setTextColor(color);
		}
	}

	public void setBackButtonVisibility(boolean show) {
		// INVISIBLE keeps the button's space, so the title does not shift when the button is
		// hidden.
		this.backButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * The same action goes on both views, so a tap on either one runs it; passing null clears both
	 * listeners and makes the layout background transparent.
	 */
	public void setBackButton(OnClickListener action) {
		this.backLayout.setOnClickListener(action);
		this.backButton.setOnClickListener(action);
		if (action == null) {
			this.backLayout.setBackgroundColor(BridgeApplication.getInstance().getResources().getColor(android.R.color.transparent));
		}
	}

	public void setBackButtonResource(int resId) {
		this.backButton.setImageResource(resId);
	}

	public void addImageButton(int imageId, OnClickListener action) {
		// attachToRoot is false, so the button takes its layout params from buttonArea without
		// being attached; the addView call below attaches it.
		ImageButton b = (ImageButton) LayoutInflater.from(this.getContext()).inflate(R.layout.comp_action_bar_image, this.buttonArea, false);
		b.setOnClickListener(action);
		b.setImageResource(imageId);
		// The image id is stored as the tag, so a shared listener can tell the buttons apart.
		b.setTag(imageId);
		this.buttonArea.addView(b);
	}

	public void addCheckButton(OnClickListener action) {
		ImageView iv = new ImageView(getContext());
		iv.setImageResource(R.drawable.ic_navi_check);
		iv.setPadding(40, 0, 10, 0);
		TextView tv = new TextView(getContext());
		tv.setText(getResources().getText(R.string.okay));
		tv.setPadding(0, 0, 30, 0);
		tv.setTextSize(14);
		tv.setTextColor(getResources().getColor(R.color.white));
		this.buttonArea.addView(iv);
		this.buttonArea.addView(tv);
		// The listener goes on the whole area, so tapping either the icon or the label runs it;
		// calling this again adds two more views and replaces the listener.
		this.buttonArea.setOnClickListener(action);
	}

	public void addStarButton(OnClickListener action) {
		ImageView s = new ImageView(this.getContext());
		s.setImageResource(R.drawable.ic_star);
		s.setPadding(40, 0, 40, 0);
		this.buttonArea.addView(s);
		this.buttonArea.setOnClickListener(action);
	}

	/**
	 * Clears the area and adds a new star with no listener of its own; taps still reach any
	 * listener set earlier on buttonArea, because removeAllViews does not clear it.
	 */
	public void setFavoriteButtonRes(boolean isFavorite) {
		ImageView star = new ImageView(this.getContext());
		if (isFavorite) {
			star.setImageResource(R.drawable.ic_star_p);
		} else {
			star.setImageResource(R.drawable.ic_star);
		}
		star.setPadding(40, 0, 40, 0);
		this.buttonArea.removeAllViews();
		this.buttonArea.addView(star);
	}

	/**
	 * Disables only the container; the child views keep their own enabled state.
	 */
	public void setButtonEnabled(boolean enabled) {
		this.buttonArea.setEnabled(enabled);
	}

	public void clearButtons() {
		this.buttonArea.removeAllViews();
	}

	/**
	 * GONE takes the area out of the layout, unlike the INVISIBLE used for the back button.
	 */
	public void setButtonVisibility(boolean visible) {
		if (visible) {
			this.buttonArea.setVisibility(View.VISIBLE);
		} else {
			this.buttonArea.setVisibility(View.GONE);
		}
	}

	public void setShadowVisibility(boolean visible) {
		if (visible) {
			this.titleShadow.setVisibility(View.VISIBLE);
		} else {
			this.titleShadow.setVisibility(View.GONE);
		}
	}
}
