package com.galdafen.authenticator;

import android.app.Activity;
import android.text.Html;

public class Help {
	private String helpMsg;

	// the help text is shown in the register screen's message dialog, as HTML
	public Help(Activity activity, String helpMsg) {
		this.helpMsg = helpMsg;
	}

	public void init() {
		RegisterActivity.getDialogMsg(Html.fromHtml(helpMsg));
	}
}
