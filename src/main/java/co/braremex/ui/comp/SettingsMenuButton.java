/*
 * Inflates its row layout into itself and exposes setters for the section header and for the row's
 * label, tag and tap listener. With only a Context constructor, it is created in code, and its
 * header and row are set afterwards.
 */
package co.braremex.ui.comp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.braremex.R;

/**
 * One settings row, optionally headed by a section title. Rows are stacked in a vertical list;
 * a row whose top layout is visible starts a new section.
 */
public class SettingsMenuButton extends LinearLayout {
	private View topLayout;
	private TextView topTitleText;
	private View rowLayout;
	private TextView rowTitleText;

	public SettingsMenuButton(Context context) {
		super(context);
		this.initViews();
	}

	private void initViews() {
		this.setOrientation(VERTICAL);
		// attachToRoot is true, so the inflated views become children of this layout and the
		// lookups below find them.
		LayoutInflater.from(this.getContext()).inflate(R.layout.comp_settings_menu_button, this, true);
		this.topLayout = this.findViewById(R.id.top_layout);
		this.topTitleText = (TextView) this.findViewById(R.id.top_title);
		this.rowLayout = this.findViewById(R.id.row_layout);
		this.rowTitleText = (TextView) this.findViewById(R.id.row_title);
	}

	public void setTopLayoutVisibility(boolean isVisible) {
		// GONE removes the header's space, so a row without a section title sits directly under
		// the row above it.
		this.topLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public void setTopTitle(String title) {
		this.topTitleText.setText(title);
	}

	/**
	 * Labels the row with the string resource and tags the tapped view with the same id as an
	 * Integer, so one shared listener can read the tag to tell which row was tapped.
	 */
	public void setRowData(int stringResId, OnClickListener listener) {
		this.rowTitleText.setText(stringResId);
		this.rowLayout.setTag(stringResId);
		this.rowLayout.setOnClickListener(listener);
	}
}
