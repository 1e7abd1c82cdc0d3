/*
 * GridView whose height is measured from its full content instead of being limited by its parent,
 * and which then stores that height in its own layout params.
 */
package co.braremex.ui.comp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomGridView extends GridView {
	public CustomGridView(Context context) {
		super(context);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so the size must fit in the remaining
		// 30; MAX_VALUE >> 2 is 536870911, which fits, and AT_MOST lets the grid take as much
		// height as its rows need.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
		android.view.ViewGroup.LayoutParams params = this.getLayoutParams();
		// Requires the view to already have layout params, which it gets from its parent.
		params.height = this.getMeasuredHeight();
	}
}
