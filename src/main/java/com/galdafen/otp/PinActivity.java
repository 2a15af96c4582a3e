/*
 * Full-screen, titleless screen that loads the pin_activity layout and keeps references to its
 * four PIN entry fields; pressing back closes it.
 */
package com.galdafen.otp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.galdafen.authenticator.R;

public class PinActivity extends Activity {
	private EditText edt_pin1, edt_pin2, edt_pin3, edt_pin4;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FLAG_FULLSCREEN hides the status bar, and the no-title request must come before
		// setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.pin_activity);
		edt_pin1 = (EditText) findViewById(R.id.et_pin1);
		edt_pin2 = (EditText) findViewById(R.id.et_pin2);
		edt_pin3 = (EditText) findViewById(R.id.et_pin3);
		edt_pin4 = (EditText) findViewById(R.id.et_pin4);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// finish is called before the superclass handler, which by default also finishes the
		// activity.
		finish();
		super.onBackPressed();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#closeOptionsMenu()
	 */
	@Override
	public void closeOptionsMenu() {
		super.closeOptionsMenu();
	}

}
