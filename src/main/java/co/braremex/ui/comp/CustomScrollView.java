/*
 * ScrollView that tells an optional listener, after each scroll change, whether it is at the top.
 */
package co.braremex.ui.comp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
	private OnScrollListener scrollListener;

	public void setOnScrollListener(OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public interface OnScrollListener {
		void onAtTopChanged(boolean atTop);
	}

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Runs on every scroll change, not only when the at-top state changes, so a listener may
		// get the same value many times in a row; nothing is reported if no listener is set.
		if (this.scrollListener != null) {
			if (this.getScrollY() == 0) {
				this.scrollListener.onAtTopChanged(true);
			} else {
				this.scrollListener.onAtTopChanged(false);
			}
		}
	}
}
