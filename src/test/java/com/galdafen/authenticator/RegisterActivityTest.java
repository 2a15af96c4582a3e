/*
 * Checks the register screen without a server: the device id is made once and kept in Pref, plus
 * the SMS button, the help dialog and the back key on both forms.
 */
package com.galdafen.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsarex.libs.prefcompat.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/**
	 * This fails on a dismissed dialog instead of reading its stale text.
	 */
	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.msg1_id)).getText().toString();
	}

	@Test
	public void firstStartKeepsDeviceIdAndShowsRegisterForm() {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String id = RegisterActivity.imei;
		assertEquals(36, id.length());
		assertEquals(id, Pref.getString("KEY_BILLING_OTP", null));
		// The form's description names the same SMS body and number that the SMS button uses.
		String text = ((TextView) activity.findViewById(R.id.descotp)).getText().toString();
		assertTrue(text, text.contains("PAY APPBILLING") && text.contains("8066"));

		// A second start must find the same id in Pref rather than make a new one.
		Robolectric.buildActivity(RegisterActivity.class).setup();
		assertEquals(id, RegisterActivity.imei);
	}

	@Test
	public void smsButtonOpensSmsWithAccountElseAsksForIt() {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// With the account field empty, no SMS screen opens and lb_msgnull1 is shown instead.
		activity.findViewById(R.id.nhan_max).performClick();
		assertEquals(activity.getString(R.string.lb_msgnull1), dialogText());
		assertNull(shadowOf(activity).getNextStartedActivity());

		((EditText) activity.findViewById(R.id.accountname)).setText("0912345678");
		activity.findViewById(R.id.nhan_max).performClick();
		// With an account filled in, it opens an sms: view to 8066 carrying the fixed body.
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:8066", sms.getDataString());
		assertEquals("PAY APPBILLING", sms.getStringExtra("sms_body"));
	}

	@Test
	public void helpShowsHelpTextAndItsButtonClosesIt() {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		activity.findViewById(R.id.help_id).performClick();
		String text = dialogText();
		// The help text is HTML turned into styled text, so tags such as <b> do not appear.
		assertTrue(text, text.contains("PAY APPBILLING") && text.contains("8066") && !text.contains("<b>"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.bnXacnhan).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backAsksToExitOnFormAndReturnsFromConfirmForm() {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		activity.onBackPressed();
		assertEquals("Bạn có thực sự muốn thoát ?", dialogText());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.no_id).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		// keypage is static and shared between instances. The confirm form sets it to 1, and back
		// returns to the form (0), clears the code field and restores the description.
		RegisterActivity.startConfirmRegisterForm("123456");
		assertEquals(1, RegisterActivity.keypage);
		activity.onBackPressed();
		assertEquals(0, RegisterActivity.keypage);
		assertEquals("", ((EditText) activity.findViewById(R.id.maxt_id)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.descotp)).getText().toString().contains("8066"));
	}
}
