/*
 * EditText that sends an "OnEnterPressed" broadcast through the application when the keyboard's
 * done action fires or when back is pressed before the IME handles it. Each constructor registers
 * the view as its own editor-action listener, so both paths lead to the same broadcast.
 */
package co.braremex.ui.comp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import co.braremex.app.BridgeApplication;

public class ExtendedEditText extends EditText implements TextView.OnEditorActionListener {
	/**
	 * Read once when the class loads, so BridgeApplication must already exist the first time this
	 * class is used.
	 */
	private final static BridgeApplication application = BridgeApplication.getInstance();

	private final static String logTag = ExtendedEditText.class.getSimpleName();

	public ExtendedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnEditorActionListener(this);
	}

	public ExtendedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnEditorActionListener(this);
	}

	public ExtendedEditText(Context context) {
		super(context);
		this.setOnEditorActionListener(this);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean value = true;

		// Only the back key's ACTION_DOWN is caught here, while other keys go to super. The
		// broadcast is posted 100 ms later through a Handler on the current thread, and returning
		// false lets normal back handling go on.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent("OnEnterPressed");
					application.sendBroadcast(intent);
				}
			}, 100);
			value = false;
		} else {
			value = super.onKeyPreIme(keyCode, event);
		}
		return value;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			Log.d(logTag, "keyboard action done!");
			Intent intent = new Intent("OnEnterPressed");
			application.sendBroadcast(intent);
		} else Log.d(logTag, "action : " + String.valueOf(actionId));
		// Returning false leaves the default done handling, such as hiding the keyboard, to the
		// framework.
		return false;
	}
}
