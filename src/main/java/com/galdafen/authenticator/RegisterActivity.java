/*
 * Runs the device registration screen. On start it makes a per-install ID and tries to decrypt a
 * saved record whose first field must equal that ID; if it does, it goes straight to OtpActivity.
 * Otherwise it shows a form whose verify button builds a request with
 * Requests.requestSetupAppToken and hands it to registerConfirmASync. That task sends the request
 * through ConnectServer and, on a non-negative response code, encrypts and stores the record
 * before opening OtpActivity. All form state lives in static fields that point at the one live
 * activity, so onCreate must run before any static form method, and keypage steers the back
 * button.
 */
package com.galdafen.authenticator;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdafen.otp.AccountModel;
import com.galdafen.otp.ConnectServer;
import com.galdafen.otp.OtpActivity;
import com.galdafen.otp.Requests;
import com.galdafen.otp.Util;
import com.zalsarex.libs.prefcompat.Pref;

import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	static AccountModel accountModel;
	public static String accountName = "";
	public static String systemAccname = "";
	/**
	 * 0 while the first form from startRegisterForm is shown, 1 for the form from
	 * startConfirmRegisterForm; onBackPressed reads it.
	 */
	public static int keypage;
	public static String verifyCode = "";
	/**
	 * Fourth field of the saved record: the first form sets it to "0", and the confirm form sets
	 * it to the text of the sysaccountname field.
	 */
	public static String hanmuc = "";
	/**
	 * Holds the install ID from getUniqueID, not a hardware ID; it is the first field of the saved
	 * record and is compared against it on load.
	 */
	public static String imei = "";
	private static EditText ed_txtsystemAccname;
	private static EditText ed_accountName;
	private static EditText ed_txtVerifyCode;
	private static TextView descotp;
	public static Button btn_xacthuc;
	public static Button btn_dangki;
	public static Button btn_VerifyCode;
	private static RijndaelCrypt rijndaelCrypt;
	/**
	 * The live instance set in onCreate; every static method and the async task reach views and
	 * dialogs through it.
	 */
	private static Activity activity;
	/**
	 * Device description sent with each setup request, shaped like Android|<SDK
	 * level>|<model>|<install ID>.
	 */
	public static String info = "";
	public static String uniqueID = "";
	/**
	 * True only when the saved record decrypted, split into exactly four parts and matched this
	 * install.
	 */
	private boolean check = false;

	public static LinearLayout linearCofirm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirmlayout);

		activity = this;
		keypage = 0;
		// Pref must be initialised before getUniqueID reads and writes it.
		Pref.init(this);
		imei = getUniqueID();
		// The same key decrypts here and encrypts in registerConfirmASync; with a different key
		// the stored record fails to decrypt and the form is shown instead.
		rijndaelCrypt = new RijndaelCrypt(Requests.key);
		accountModel = new AccountModel();
		info = "Android|" + Build.VERSION.SDK_INT + "|" + Build.MODEL+"|" + imei;
		check = false;
		File fileConfig = new File(getFilesDir() + Requests.fileConfig);
		if (fileConfig.exists()) {
			try {
				FileInputStream fin = new FileInputStream(fileConfig);
				// first byte holds the length of the encrypted record
				byte[] encrypted = new byte[fin.read()];
				fin.read(encrypted, 0, encrypted.length);
				String info = rijndaelCrypt.decrypt(encrypted);

				// Splits on a literal pipe, so a record such as id|acc|123456|0 gives four parts,
				// while a field that itself contains a pipe would give more parts and be rejected.
				String[] arr = info.split("\\|");
				// The failure record "false||" splits into the single part false, because split
				// drops trailing empty strings, so it never passes this test.
				if (arr.length == 4 && arr[0].equals(imei)) {
					accountName = arr[1];
					verifyCode = arr[2];
					hanmuc = arr[3];
					check = true;
				}
				fin.close();

			} catch (Exception e) {
			}
		}

		if (check) {
			// Finishing first keeps this screen out of the back stack once OtpActivity opens.
			activity.finish();
			Intent _otpActivity = new Intent(activity, OtpActivity.class);
			activity.startActivity(_otpActivity);
		} else {
			startRegisterForm("",
					getString(R.string.register_content, Util.CONTENT_SMS, Util.PRE_TELCO),
					getString(R.string.help_content, Util.CONTENT_SMS, Util.PRE_TELCO));
		}
	}

	/**
	 * Rebuilds the first form. It resets keypage, re-inflates the layout and rebinds the static
	 * view fields, so the listeners read the views of the current layout. formatOtp prefills the
	 * verify-code field, registerMsg is shown as HTML, and helpMsg goes to Help when the help text
	 * is tapped.
	 */
	public static void startRegisterForm(String formatOtp, String registerMsg, final String helpMsg) {
		keypage = 0;
		activity.setContentView(R.layout.confirmlayout);

		ed_txtsystemAccname = (EditText) activity.findViewById(R.id.sysaccountname);
		ed_accountName = (EditText) activity.findViewById(R.id.accountname);
		ed_txtVerifyCode = (EditText) activity.findViewById(R.id.maxt_id);
		descotp = (TextView) activity.findViewById(R.id.descotp);
		ed_txtVerifyCode.setText(formatOtp);
		descotp.setText(Html.fromHtml(registerMsg));

		btn_VerifyCode = (Button) activity.findViewById(R.id.xacthuc_id);
		btn_VerifyCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				accountName = ed_accountName.getText().toString().trim();
				systemAccname = ed_txtsystemAccname.getText().toString().trim();
				verifyCode = ed_txtVerifyCode.getText().toString().trim();
				// All three fields must be non-empty after trimming, otherwise only the message
				// dialog appears.
				if (accountName.length() == 0 || verifyCode.length() == 0 || systemAccname.length() == 0) {
					getDialogMsg(activity.getResources().getString(R.string.lb_msgnull));
				} else {
					hanmuc = "0";
					// The system account name is sent in its own slot, and hanmuc is fixed at "0"
					// on this form.
					String code = Requests.requestSetupAppToken(3, systemAccname, accountName, imei, "402", hanmuc, 1, info, verifyCode);
					try {
						// The reply is handled in onPostExecute, which reads the static fields set
						// just above to build the stored record.
						new registerConfirmASync().execute(code);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Opens the SMS app addressed to Util.PRE_TELCO with Util.CONTENT_SMS as the body. Only
		// the account name is required, and it is not put into the message.
		btn_dangki = (Button) activity.findViewById(R.id.nhan_max);
		btn_dangki.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				accountName = ed_accountName.getText().toString().trim();
				if (accountName.length() == 0) {
					getDialogMsg(activity.getResources().getString(R.string.lb_msgnull1));
				} else {
					try {
						Log.e("TAG", "Go to SMS");

						Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + Util.PRE_TELCO));
						smsIntent.putExtra("sms_body", Util.CONTENT_SMS);
						activity.startActivity(smsIntent);
					} catch (Exception e) {
						Toast.makeText(activity, "Đăng ký thất bại", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}
		});

		TextView help_id = (TextView) activity.findViewById(R.id.help_id);
		help_id.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Help(activity, helpMsg).init();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// From keypage 1 it returns to the first form, from 0 it asks before exiting, and any
		// other value does nothing.
		switch (keypage) {
			case 0:
				getDialogExit("Bạn có thực sự muốn thoát ?");
				break;
			case 1:
				startRegisterForm("",
						getString(R.string.register_content, Util.CONTENT_SMS, Util.PRE_TELCO),
						getString(R.string.help_content, Util.CONTENT_SMS, Util.PRE_TELCO));
				break;
		}
	}

	/**
	 * Shows the same layout with keypage 1. Only the verify button gets a listener here; the SMS
	 * button, the help text and the description are left unbound.
	 */
	public static void startConfirmRegisterForm(String formatOtp) {
		keypage = 1;
		activity.setContentView(R.layout.confirmlayout);

		btn_VerifyCode = (Button) activity.findViewById(R.id.xacthuc_id);
		ed_txtsystemAccname = (EditText) activity.findViewById(R.id.sysaccountname);
		ed_accountName = (EditText) activity.findViewById(R.id.accountname);
		ed_txtVerifyCode = (EditText) activity.findViewById(R.id.maxt_id);
		ed_txtVerifyCode.setText(formatOtp);
		btn_VerifyCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				accountName = ed_accountName.getText().toString().trim();
				verifyCode = ed_txtVerifyCode.getText().toString().trim();
				// On this form the sysaccountname field is read as vcode and stored as hanmuc,
				// while accountName fills both account slots of the request.
				String vcode = ed_txtsystemAccname.getText().toString().trim();
				if (accountName.length() == 0 || verifyCode.length() == 0 || vcode.length() == 0) {
					getDialogMsg(activity.getResources().getString(R.string.lb_msgnull));
				} else {
					hanmuc = vcode;
					String code = Requests.requestSetupAppToken(3, accountName, accountName, imei, "402", hanmuc, 1, info, verifyCode);
					try {
						new registerConfirmASync().execute(code);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	private String getDeviceID() {
		String id = "";
		if (this.getApplicationContext().checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_DENIED) {
			Log.w("inneractive", "Cannot get device ID (IMEI) without READ_PHONE_STATE permissions! Open manifest.xml and add it before the final </manifest> tag.");
		} else {
			TelephonyManager manager = (TelephonyManager) this.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			id = manager.getDeviceId();
		}
		return id;
	}

	/**
	 * Returns the ID kept in preferences under KEY_BILLING_OTP. On first run, or when the stored
	 * value is empty, it creates a random UUID and saves it, so later launches get the same value.
	 */
	public String getUniqueID() {
		uniqueID = Pref.getString("KEY_BILLING_OTP", null);
		if (uniqueID == null || uniqueID.isEmpty()) {
			Log.e("TAG", "uniqueID get from share null");
			uniqueID = UUID.randomUUID().toString();
			Pref.putString("KEY_BILLING_OTP", uniqueID);
		}

		return uniqueID;
	}

	/**
	 * One-button message dialog on the current activity; the button or a touch outside closes it.
	 */
	public static void getDialogMsg(CharSequence msg) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.bgr_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.dialogmsg);
		((TextView) dialog.findViewById(R.id.msg1_id)).setText(msg);
		Button btnCf = (Button) dialog.findViewById(R.id.bnXacnhan);
		btnCf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Two-button dialog. Confirm opens the SMS app with the same address and body as the
	 * registration button and closes the dialog whether or not that worked; the other button only
	 * closes it.
	 */
	public static void getDialogNote(String msg, String smsg) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.bgr_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.dialognote);
		dialog.show();
		((TextView) dialog.findViewById(R.id.msg1_id)).setText(msg);
		Button btnCf = (Button) dialog.findViewById(R.id.bnXacnhan);
		Button btnNo = (Button) dialog.findViewById(R.id.no_id);
		btnCf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + Util.PRE_TELCO));
					smsIntent.putExtra("sms_body", Util.CONTENT_SMS);
					activity.startActivity(smsIntent);
					dialog.dismiss();
				} catch (Exception e) {
					dialog.dismiss();
					Toast.makeText(activity, "Đăng ký thất bại", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		});
		btnNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Confirm finishes the activity and then ends the whole process with System.exit; the other
	 * button only closes the dialog.
	 */
	public void getDialogExit(String msg) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.bgr_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.dialognote);
		dialog.show();
		((TextView) dialog.findViewById(R.id.msg1_id)).setText(msg);
		Button btnCf = (Button) dialog.findViewById(R.id.bnXacnhan);
		Button btnNo = (Button) dialog.findViewById(R.id.no_id);
		btnCf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
				System.exit(0);
			}
		});
		btnNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Lets other code fill the verify-code field of whichever form is shown; it does nothing
	 * before a form has been built.
	 */
	public static void setVerifyCode(String formatOtp) {
		if (ed_txtVerifyCode != null) {
			ed_txtVerifyCode.setText(formatOtp);
		}
	}

	/**
	 * Sends one encoded setup request on a background thread while a progress dialog is shown,
	 * then handles the reply on the UI thread.
	 */
	static class registerConfirmASync extends AsyncTask<String, Integer, String> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.msgCheckAcc), true);
		}

		@Override
		protected String doInBackground(String... params) {
			return new ConnectServer(activity).sendDataTLS(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// Only a reply accepted by ConnectServer.checkDataRespond is parsed; otherwise this
			// method does nothing more.
			if (ConnectServer.checkDataRespond(activity, result)) {
				try {
					JSONObject json = new JSONObject(result);
					int resCode = json.getInt("@_ResponseCode");
					// Zero or above counts as success. The record is
					// imei|accountName|verifyCode|hanmuc, which onCreate later splits into four
					// parts and checks against imei.
					if (resCode >= 0) {
						String account = imei + "|" + accountName + "|" + verifyCode + "|" + hanmuc;
						byte[] encrypted = rijndaelCrypt.encrypt(account.getBytes());
						// If storing fails, the user stays on the form and does not move on.
						if (!Requests.wrInfo(activity, encrypted)) {
							getDialogMsg("Vui lòng thử lại sau");
							return;
						}
						activity.finish();
						Intent _otpActivity = new Intent(activity, OtpActivity.class);
						activity.startActivity(_otpActivity);
					} else {
						// Writes a record that onCreate rejects, so the next launch shows the form
						// again.
						byte[] encrypted = rijndaelCrypt.encrypt("false||".getBytes());
						Requests.wrInfo(activity, encrypted);
						switch (resCode) {
							case -43:
								getDialogMsg(activity.getResources().getString(R.string.msg_error43));
								break;
							case -48:
								getDialogMsg(activity.getResources().getString(R.string.msg_error48));
								break;
							case -50:
								getDialogMsg(activity.getResources().getString(R.string.msg_error50));
								break;
							case -89:
								getDialogMsg(activity.getResources().getString(R.string.msg_error89));
								break;
							case -99:
								getDialogMsg(activity.getResources().getString(R.string.msg_error99));
								break;
							// Negative codes without their own message get the generic retry text.
							default:
								getDialogMsg("Vui lòng thử lại sau");
								break;
						}
					}
				} catch (JSONException e) {
					getDialogMsg("Vui lòng thử lại sau");
				} catch (Resources.NotFoundException e) {
					Log.d("error", "error : " + e);
				}
			}
		}
	}
}
