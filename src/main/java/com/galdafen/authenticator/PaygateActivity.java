// Stand-in for the payment screen: billing is not rebuilt here. It only shows that it was
// reached and with which "position" extra (OtpActivity.onExit sends 3); nothing is paid.
package com.galdafen.authenticator;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PaygateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Thanh toán (position " + getIntent().getIntExtra("position", 0) + ")");
		setContentView(text);
	}
}
