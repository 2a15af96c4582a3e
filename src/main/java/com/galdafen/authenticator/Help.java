package com.galdafen.authenticator;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class Help {
	private Activity activity;
	private String helpMsg;

	public Help(Activity activity, String helpMsg) {
		this.activity = activity;
		this.helpMsg = helpMsg;
	}

	public void init() {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.bgr_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.dialogmsg);
		((TextView) dialog.findViewById(R.id.msg1_id)).setText(Html.fromHtml(helpMsg));
		Button btnCf = (Button) dialog.findViewById(R.id.bnXacnhan);
		btnCf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
