/*
 * Drives OtpActivity the way it is reached: an encrypted record is stored, then RegisterActivity
 * is restarted and opens OtpActivity only when the record's device id matches. The shown code is
 * read back from six digit images and compared with a TOTP recomputed from the same account,
 * device id and code. Further tests cover copy, the menu, the exit dialogs and the payment screen.
 */
package com.galdafen.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdafen.authenticator.PaygateActivity;
import com.galdafen.authenticator.R;
import com.galdafen.authenticator.RegisterActivity;
import com.galdafen.authenticator.RijndaelCrypt;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtpActivityTest {
	/**
	 * One image per digit, left to right.
	 */
	private static final int[] IMAGES = { R.id.Image_01, R.id.Image_02, R.id.Image_03, R.id.Image_04, R.id.Image_05,
			R.id.Image_06 };

	// starts the app once for its device id, stores the record (device id + rest), starts it again
	static RegisterActivity restartWithRecord(String rest) {
		RegisterActivity first = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The first start creates RegisterActivity.imei, which the record must begin with; the
		// second start reads the record.
		Requests.wrInfo(first, new RijndaelCrypt(Requests.key).encrypt((RegisterActivity.imei + rest).getBytes()));
		return Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	static OtpActivity startOtp() {
		Intent otp = shadowOf(restartWithRecord("|0912345678|123456|0")).getNextStartedActivity();
		assertEquals(OtpActivity.class.getName(), otp.getComponent().getClassName());
		return Robolectric.buildActivity(OtpActivity.class, otp).setup().get();
	}

	/**
	 * The key is 20 hex characters of md5(account.deviceId.code), starting at the last hex digit
	 * mod 12 (0..11), so it ends by character 31. For example, a last digit f gives 15 % 12 = 3,
	 * so the key is characters 3 to 22. The time step is the clock in ms / 30000, in hex, with 6
	 * digits.
	 */
	private static String expectedCode() {
		String server = Requests.md5("0912345678." + RegisterActivity.imei + ".123456");
		int a = Integer.parseInt(server.substring(31), 16) % 12;
		return TOTP.generateTOTP(server.substring(a, a + 20), Long.toHexString(ShadowSystem.currentTimeMillis() / 30000L), "6");
	}

	private static String shownCode(OtpActivity activity) {
		StringBuilder code = new StringBuilder();
		for (int id : IMAGES) {
			// Each image's resource id is matched against Util.getTotpItem for every digit; an
			// image matching none adds nothing, and the code comes out short.
			int res = shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
			for (int digit = 0; digit < 10; digit++) {
				if (Util.getTotpItem(digit) == res) {
					code.append(digit);
				}
			}
		}
		return code.toString();
	}

	@Test
	public void storedRecordOpensOtpOnlyForThisDevice() {
		// Appending -other changes the stored device id, so no OtpActivity opens and the register
		// screen stays.
		RegisterActivity other = restartWithRecord("-other|0912345678|123456|0");
		assertNull(shadowOf(other).getNextStartedActivity());
		assertFalse(other.isFinishing());

		RegisterActivity same = restartWithRecord("|0912345678|123456|0");
		assertTrue(same.isFinishing());
		assertEquals(OtpActivity.class.getName(), shadowOf(same).getNextStartedActivity().getComponent().getClassName());
		// Opening OtpActivity also sets the static accountName from the record.
		assertEquals("0912345678", RegisterActivity.accountName);
	}

	/**
	 * Instrumenting com.galdafen.otp makes its System.currentTimeMillis calls use Robolectric's
	 * clock, which idleMainLooper advances.
	 */
	@Test
	@Config(instrumentedPackages = "com.galdafen.otp")
	public void showsTotpDigitsWithCountdownAndRenewsAtEachWindow() {
		// 20 s into a 30 s window
		ShadowLooper.idleMainLooper(50000 - ShadowSystem.currentTimeMillis() % 30000, TimeUnit.MILLISECONDS);
		OtpActivity activity = startOtp();
		assertEquals(expectedCode(), shownCode(activity));

		// At 25 s into the window the countdown text reads 4 and the progress bar stays below 30.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		TextView timer = (TextView) activity.findViewById(R.id.timer_id);
		assertEquals("4", timer.getText().toString());
		int progress = ((ProgressBar) activity.findViewById(R.id.progressBar1)).getProgress();
		assertTrue(String.valueOf(progress), progress < 30);

		// Six more seconds cross into the next window (31 s), and 30 more cross another, so the
		// shown code must follow each new step.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertEquals(expectedCode(), shownCode(activity));
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertEquals(expectedCode(), shownCode(activity));
	}

	@Test
	public void copyPutsCodeOnClipboardAndToasts() {
		OtpActivity activity = startOtp();
		// checkOtp puts the digits shown on screen on the clipboard.
		activity.findViewById(R.id.checkOtp).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(shownCode(activity), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Đã copy mã xác thực vào Clipboard", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuOpensSettingsAndPinAndExitConfirms() {
		OtpActivity activity = startOtp();
		// Item 111 opens VerifyActivity and 112 opens PinActivity; each is built to check that its
		// layout has the expected control.
		activity.onOptionsItemSelected(new RoboMenuItem(111));
		Intent verify = shadowOf(activity).getNextStartedActivity();
		assertEquals(VerifyActivity.class.getName(), verify.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(VerifyActivity.class, verify).setup().get().findViewById(R.id.bnDangnhap) != null);
		activity.onOptionsItemSelected(new RoboMenuItem(112));
		Intent pin = shadowOf(activity).getNextStartedActivity();
		assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(PinActivity.class, pin).setup().get().findViewById(R.id.et_pin4) != null);

		// Back asks for confirmation in a custom dialog, while item 114 uses an AlertDialog whose
		// positive button finishes the screen.
		activity.onBackPressed();
		assertEquals("Bạn có thực sự muốn thoát",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg1_id)).getText().toString());

		activity.onOptionsItemSelected(new RoboMenuItem(114));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Có", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void onExitConfirmOpensPaygateAtPosition3() {
		OtpActivity activity = startOtp();
		// Confirming onExit's alert opens PaygateActivity with position 3; building it checks that
		// it starts from that intent.
		activity.onExit(activity);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent paygate = shadowOf(activity).getNextStartedActivity();
		assertEquals(PaygateActivity.class.getName(), paygate.getComponent().getClassName());
		assertEquals(3, paygate.getIntExtra("position", 0));
		Robolectric.buildActivity(PaygateActivity.class, paygate).setup();
	}
}
