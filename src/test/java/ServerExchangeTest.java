/*
 * Runs the register screen and OtpActivity against a local ActivationServer on a free port,
 * pointing the client at it through the otp.host and otp.port system properties. AsyncTask work
 * runs inline and the main looper is idled after each click, so each server answer is handled
 * before the assertions check the dialog or toast, the encrypted record and the next started
 * activity.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.galdafen.authenticator.R;
import com.galdafen.authenticator.RegisterActivity;
import com.galdafen.authenticator.RijndaelCrypt;
import com.galdafen.otp.AysRequestTelco;
import com.galdafen.otp.ConnectServer;
import com.galdafen.otp.IResultAsyn;
import com.galdafen.otp.OtpActivity;
import com.galdafen.otp.Requests;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

// the exchanges with the activation server, against its stand-in in stubs/
@RunWith(RobolectricTestRunner.class)
public class ServerExchangeTest {
	private ActivationServer server;
	private RegisterActivity activity;

	private void pointAt(int port) {
		System.setProperty("otp.host", "127.0.0.1");
		System.setProperty("otp.port", String.valueOf(port));
	}

	@Before
	public void start() throws Exception {
		server = new ActivationServer(0, false);
		pointAt(server.getPort());
		// This is set before the activity is built, so every AsyncTask it starts runs inline
		// during the click.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	@After
	public void stop() throws Exception {
		server.close();
	}

	/**
	 * Fills system account, account and code, clicks the verify button, then idles the main looper
	 * so posted results reach the screen.
	 */
	private void verify(String systemAccount, String account, String code) {
		((EditText) activity.findViewById(R.id.sysaccountname)).setText(systemAccount);
		((EditText) activity.findViewById(R.id.accountname)).setText(account);
		((EditText) activity.findViewById(R.id.maxt_id)).setText(code);
		activity.findViewById(R.id.xacthuc_id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The record file starts with one byte giving the length of the encrypted block that follows,
	 * which is decrypted here with Requests.key.
	 */
	private String record() throws Exception {
		FileInputStream in = new FileInputStream(new File(activity.getFilesDir() + Requests.fileConfig));
		byte[] encrypted = new byte[in.read()];
		in.read(encrypted);
		in.close();
		return new RijndaelCrypt(Requests.key).decrypt(encrypted);
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg1_id)).getText().toString();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so a later call sees a newer one, or
	 * null.
	 */
	private Intent opened() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void verifyRegistersOrShowsTheServersError() throws Exception {
		// An empty account is refused before any record is written.
		verify("VTC", "", "123456");
		assertEquals(activity.getString(R.string.lb_msgnull), dialogText());
		assertFalse(new File(activity.getFilesDir() + Requests.fileConfig).exists());

		// While an empty vtctoken file exists, verify shows the retry message and opens nothing;
		// the file is deleted before the next case.
		File blocked = new File(activity.getFilesDir(), "vtctoken");
		blocked.createNewFile();
		verify("VTC", "0912345678", "123456");
		assertEquals("Vui lòng thử lại sau", dialogText());
		assertNull(opened());
		blocked.delete();

		// A wrong code gets the server's -43 answer, shown as msg_error43, and leaves the record
		// "false||". An account the server does not know gets -48.
		verify("VTC", "0912345678", "000000");
		assertEquals(activity.getString(R.string.msg_error43), dialogText());
		assertEquals("false||", record());
		verify("VTC", "0900000000", "123456");
		assertEquals(activity.getString(R.string.msg_error48), dialogText());

		// Success stores deviceId|account|code|hanmuc, and here the non-numeric system account
		// ends up as hanmuc 0. The record goes only to the files directory, then OtpActivity opens
		// and the register screen finishes.
		verify("Hà Nội", "0912345678", "123456");
		assertEquals(RegisterActivity.imei + "|0912345678|123456|0", record());
		assertFalse(new File(Environment.getExternalStorageDirectory() + Requests.fileConfig).exists());
		assertEquals(OtpActivity.class.getName(), opened().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unreachableServerShowsConnectionDialog() throws Exception {
		// With the server socket closed the connection fails, and an alert titled msgDis1 appears.
		server.close();
		verify("VTC", "0912345678", "123456");
		assertEquals(activity.getString(R.string.msgDis1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void confirmFormSendsHanmucFromSystemAccountField() throws Exception {
		// On the confirm form, setVerifyCode prefills the code, and the system-account field's
		// value, 500, is stored as hanmuc.
		RegisterActivity.startConfirmRegisterForm("");
		RegisterActivity.setVerifyCode("654321");
		verify("500", "0987654321", ((EditText) activity.findViewById(R.id.maxt_id)).getText().toString());
		assertEquals(RegisterActivity.imei + "|0987654321|654321|500", record());
		assertEquals(OtpActivity.class.getName(), opened().getComponent().getClassName());
	}

	/**
	 * Opens OtpActivity from the given intent, clicks re-activate and confirms, then idles so the
	 * server answer is handled.
	 */
	private OtpActivity reactivate(Intent otp) {
		OtpActivity screen = Robolectric.buildActivity(OtpActivity.class, otp).setup().get();
		screen.findViewById(R.id.reactive_bt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bnXacnhan).performClick();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	@Test
	public void reRegisterCancelsOtpOrToastsRefusal() throws Exception {
		// Registering first puts account|deviceId in the server's device set. The first
		// re-activation removes it, clears the record and returns to RegisterActivity. The second
		// finds nothing to remove, gets -50, and only toasts.
		verify("VTC", "0912345678", "123456");
		Intent otp = opened();
		OtpActivity screen = reactivate(otp);
		assertEquals("", record());
		assertEquals(RegisterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		screen = reactivate(otp);
		assertEquals("Vui lòng thử lại", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void sendDataNoTlsFramesRequestAndLongAnswer() throws Exception {
		// The fields are version, system account, account, device id, k01, hanmuc, type 1, info
		// and verify code; the server answers this request with code 0.
		String request = Requests.requestSetupAppToken(3, "VTC", "0912345678", "dev", "402", "0", 1, "info", "123456");
		ActivationServer plain = new ActivationServer(0, true);
		pointAt(plain.getPort());
		String answer = new ConnectServer(activity).sendDataNoTLS(request);
		plain.close();
		assertTrue(answer, answer.contains("\"@_ResponseCode\": 0"));

		// A hand-made server reads the length-prefixed request, then replies with 0, the size
		// 20000 and 20000 bytes, so the client has to read the whole answer.
		final char[] big = new char[20000];
		Arrays.fill(big, 'x');
		final ServerSocket raw = new ServerSocket(0);
		pointAt(raw.getLocalPort());
		new Thread(() -> {
			try (Socket socket = raw.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				in.readFully(new byte[in.readInt()]);
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				out.writeInt(0);
				out.writeInt(big.length);
				out.write(new String(big).getBytes());
			} catch (Exception e) {
			}
		}).start();
		assertEquals(new String(big), new ConnectServer(activity).sendDataNoTLS(request));
		raw.close();
	}

	@Test
	public void aysRequestTelcoHandsAnswerToCaller() throws Exception {
		final String[] result = new String[1];
		// The request has too few fields, so the server answers -99, and that answer reaches
		// requestResult.
		new AysRequestTelco(activity, new IResultAsyn() {
			public void requestResult(String kq) {
				result[0] = kq;
			}
		}).execute("android;SetupAppToken;broken");
		ShadowLooper.idleMainLooper();
		assertTrue(result[0], result[0].contains("\"@_ResponseCode\": -99"));
	}
}
