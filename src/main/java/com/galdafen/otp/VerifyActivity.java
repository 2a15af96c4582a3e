/*
 * Shows a fullscreen screen with no title bar, holding a confirm button and two text fields that
 * onCreate looks up. No listeners are attached here, so the views are only kept in fields.
 */
package com.galdafen.otp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.galdafen.authenticator.R;

public class VerifyActivity extends Activity {
	
	private Button btnXacthuc;
	private EditText edtSDT;
	private EditText edtMXT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws, so this call
		// must stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.verify_activity);
		
		btnXacthuc = (Button) findViewById(R.id.bnDangnhap);
		edtSDT = (EditText) findViewById(R.id.et_id);
		edtMXT = (EditText) findViewById(R.id.et_pass);
	}
	
	/**
	 * Calls finish before the default back handling, which also finishes the activity.
	 */
	public void onBackPressed(){
		finish();
       super.onBackPressed();
	}

	public void closeOptionsMenu() {
		super.closeOptionsMenu();
	}
	
}
