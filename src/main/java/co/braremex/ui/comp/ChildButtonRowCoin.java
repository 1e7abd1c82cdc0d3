/*
 * Row view that inflates a layout showing a coin count, a price button and a divider, with a
 * setter for each part. The text, click listener, color and tag are all applied to the price
 * button.
 */
package co.braremex.ui.comp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.braremex.R;

public class ChildButtonRowCoin extends RelativeLayout {
	private TextView coinsText;
	private Button priceButton;
	private View divider;

	public ChildButtonRowCoin(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initViews();
	}

	public ChildButtonRowCoin(Context context) {
		super(context);
		this.initViews();
	}

	private void initViews() {
		LayoutInflater.from(this.getContext()).inflate(R.layout.row_child_button_coin, this, true);
		this.coinsText = (TextView) this.findViewById(R.id.purchasing_num_coins);
		this.priceButton = (Button) this.findViewById(R.id.img_button);
		this.divider = this.findViewById(R.id.base_line);
	}

	public void setNumCoins(String text) {
		this.coinsText.setText(text);
	}

	public void setPrice(String text) {
		this.priceButton.setText(text);
	}

	public void setButton(OnClickListener listener) {
		this.priceButton.setOnClickListener(listener);
	}

	public void disableButton() {
		this.priceButton.setEnabled(false);
	}

	/**
	 * Takes a color resource id, not a color value, and looks the color up in the resources.
	 */
	public void setButtonColor(int colorResId) {
		this.priceButton.setBackgroundColor(this.getResources().getColor(colorResId));
	}

	/**
	 * The tag lets one shared listener use getTag to tell which row's button was pressed.
	 */
	public void setButtonTag(String tag, OnClickListener listener) {
		this.priceButton.setTag(tag);
		this.priceButton.setOnClickListener(listener);
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden divider takes no space in the row.
	 */
	public void setDivVisibility(boolean isVisible) {
		if (isVisible) {
			this.divider.setVisibility(View.VISIBLE);
		} else {
			this.divider.setVisibility(View.GONE);
		}
	}
}
