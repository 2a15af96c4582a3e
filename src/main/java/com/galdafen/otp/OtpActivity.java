/*
 * Shows a six-digit time-based code for the registered account and refreshes it at each 30-second
 * boundary. onCreate derives a 20-character key from a hash of the mobile, IMEI and verify code
 * held in RegisterActivity. onResume shows the code for the current time step and starts a
 * countdown; when the countdown finishes it computes the next code and restarts itself, and
 * onPause cancels it. Re-registering sends a request through SyncTimeAppToken, and when the server
 * accepts it, CancelOtp overwrites the stored data and returns to RegisterActivity.
 */
package com.galdafen.otp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdafen.authenticator.PaygateActivity;
import com.galdafen.authenticator.R;
import com.galdafen.authenticator.RegisterActivity;
import com.galdafen.authenticator.RijndaelCrypt;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class OtpActivity extends Activity {

    /**
     * Static reference to the current instance, set in onCreate and used by the dialogs, toasts
     * and the inner task.
     */
    private static Activity activity;
    private ArrayList<ImageView> imgTOTP;
    private ArrayList<ImageView> imgLifeTime;
    CountDownTimer countDownTimer;
    private ProgressBar pb;
    private TextView timer;
    private int myProgress = 0;
    /**
     * Secret passed to TOTP.generateTOTP; it is set once in onCreate and read on every refresh.
     */
    String key;
    /**
     * Last displayed code, kept so the copy button can use it.
     */
    private String otpCode;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.otp_activity);
        activity = this;
        // RegisterActivity must fill these static fields before this screen opens, because the key
        // is derived from them.
        final String mobile = RegisterActivity.accountName;
        final String imei = RegisterActivity.imei;
        final String maxthuc = RegisterActivity.verifyCode;

        timer = (TextView) activity.findViewById(R.id.timer_id);
        Button reactive = (Button) findViewById(R.id.reactive_bt);
        reactive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialogReactive("Bạn có muốn đăng ký lại?");
            }
        });
        Button copOtp = (Button) findViewById(R.id.checkOtp);
        copOtp.setOnClickListener(new OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View arg0) {
                // Below Honeycomb only the older text clipboard exists; newer systems get a
                // plain-text ClipData labelled OTP.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(otpCode);

                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("OTP", otpCode);
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(activity, "Đã copy mã xác thực vào Clipboard", Toast.LENGTH_SHORT).show();

            }
        });

        String server = Requests.md5(mobile + "." + imei + "." + maxthuc);
        // The last hash character, read as a hex digit, picks a start offset from 0 to 11. For
        // example, a last character f gives 15 % 12 = 3, so the key is characters 3 to 22. The
        // hash string needs at least offset + 20 characters, and a last character that is not a
        // hex digit throws NumberFormatException.
        int a = Integer.parseInt(String.valueOf(server.charAt(server.length() - 1)), 16) % 12;
        key = server.substring(a, a + 20);
        imgTOTP = new ArrayList<ImageView>();
        imgLifeTime = new ArrayList<ImageView>();
        imgTOTP.add((ImageView) findViewById(R.id.Image_01));
        imgTOTP.add((ImageView) findViewById(R.id.Image_02));
        imgTOTP.add((ImageView) findViewById(R.id.Image_03));
        imgTOTP.add((ImageView) findViewById(R.id.Image_04));
        imgTOTP.add((ImageView) findViewById(R.id.Image_05));
        imgTOTP.add((ImageView) findViewById(R.id.Image_06));

        pb = (ProgressBar) activity.findViewById(R.id.progressBar1);
        pb.setProgressDrawable(activity.getResources().getDrawable(R.drawable.loading));

    }

    @Override
    protected void onPause() {
        // startTimer creates countDownTimer in onResume, which runs before onPause, so the field
        // is set here; the most recently started timer is the one cancelled.
        countDownTimer.cancel();
        super.onPause();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {

        /** Tạo thời gian gia khoi startTimer() */
        startTimer();

        // The time step is the number of whole 30-second periods since the epoch, passed as a hex
        // string, with six digits requested; for example, 95000 ms gives step 3, hex "3".
        long timenow = System.currentTimeMillis() / 30000L;
        otpCode = TOTP.generateTOTP(key, Long.toHexString(timenow), "6");
        displayOTP(otpCode);
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, Util.SETUP_MENUVAL, 0, "Cài đặt");
        menu.add(0, Util.PIN_MENUVAL, 0, "Đặt Mã pin");
        menu.add(0, Util.REGISTER_MENUVAL, 0, "Đăng ký");
        menu.add(0, Util.EXIT_MENUVAL, 0, Util.EXIT_MENU);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled item starts its screen or exits, and the superclass is still called
        // afterwards.
        switch (item.getItemId()) {
            case Util.SETUP_MENUVAL: {
                startActivity(new Intent(this, VerifyActivity.class));
            }
            break;
            case Util.PIN_MENUVAL: {
                startActivity(new Intent(this, PinActivity.class));
            }
            break;
            case Util.EXIT_MENUVAL: {
                Util.onExit(activity);

            }
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the encryption of an empty byte array through Requests.wrInfo. Only on success does
     * it cancel the timer, open registration and finish this screen; otherwise it shows a retry
     * toast.
     */
    public void CancelOtp() {
        try {
            byte[] listAc = new RijndaelCrypt(Requests.key).encrypt(new byte[0]);
            if (!Requests.wrInfo(this, listAc)) {
                Toast.makeText(activity, "Vui lòng thử lại", Toast.LENGTH_SHORT).show();
                return;
            }
            countDownTimer.cancel();
            startActivity(new Intent(this, RegisterActivity.class));
            activity.finish();
        } catch (Exception e) {
        }

    }

    /**
     * Hàm cho Progress ben 30t
     */
    public void startTimer() {
        // untilNextCode is the milliseconds left in the current 30-second window, and progress
        // maps a full window to 100. At 12000 ms into a window, 18000 remain, so progress starts
        // at 60.
        long untilNextCode = 30000 - System.currentTimeMillis() % 30000;
        myProgress = (int) (untilNextCode / 300);
        pb.setProgress(myProgress);
        // The counter drops by 4 here and then by 3 on each one-second tick, roughly 100 / 30 per
        // second, so it follows the shrinking window.
        myProgress -= 4;

        countDownTimer = new CountDownTimer(untilNextCode, 1000) {

            public void onTick(long millisUntilFinished) {
                myProgress -= 3;
                pb.setProgress(myProgress);
                int timeleft = (int) (millisUntilFinished / 1000);
                timer.setText(String.valueOf(timeleft));
            }

            // At the boundary the code is recomputed for the new step, and startTimer replaces
            // countDownTimer so the cycle continues until onPause.
            public void onFinish() {
                long timenow = System.currentTimeMillis() / 30000L;
                otpCode = TOTP.generateTOTP(key, Long.toHexString(timenow), "6");
                displayOTP(otpCode);
                startTimer();
            }
        }.start();

    }

    /**
     * New Request
     */
    public String getRequest(String split, String appID, String[] args) {
        // Appends split before each item and once more at the end. For split "|", appID "A" and
        // items x, y the result is "A|x|y|"; no items give "A|".
        for (String item : args) {
            appID += (split + item);
        }
        appID += split;
        return appID;
    }

    @Override
    public void onBackPressed() {
        getDialogExit("Bạn có thực sự muốn thoát");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    public void displayOTP(String otp) {
        // Splits the code into six decimal digits, most significant first. Leading zeros come out
        // as 0, so "042917" shows 0, 4, 2, 9, 1, 7. The value must be below 1000000 for i6 to be a
        // single digit.
        int otpCode = Integer.parseInt(otp);
        int i6 = otpCode / 100000;
        int mode6 = otpCode % 100000;
        int i5 = mode6 / 10000;
        int mode5 = mode6 % 10000;
        int i4 = mode5 / 1000;
        int mode4 = mode5 % 1000;
        int i3 = mode4 / 100;
        int mode3 = mode4 % 100;
        int i2 = mode3 / 10;
        int mode2 = mode3 % 10;
        int i1 = mode2;
        imgTOTP.get(0).setImageResource(Util.getTotpItem(i6));
        imgTOTP.get(1).setImageResource(Util.getTotpItem(i5));
        imgTOTP.get(2).setImageResource(Util.getTotpItem(i4));
        imgTOTP.get(3).setImageResource(Util.getTotpItem(i3));
        imgTOTP.get(4).setImageResource(Util.getTotpItem(i2));
        imgTOTP.get(5).setImageResource(Util.getTotpItem(i1));

    }

    /**
     * Confirming stops the timer, finishes the screen, brings the home screen forward and then
     * ends the process with System.exit; the other button only dismisses the dialog.
     */
    public void getDialogExit(String gy) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bgr_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialognote);
        dialog.show();

        TextView msg1 = (TextView) dialog.findViewById(R.id.msg1_id);
        msg1.setText(gy);

        final Button accept = (Button) dialog.findViewById(R.id.bnXacnhan);
        Button cancle = (Button) dialog.findViewById(R.id.no_id);
        accept.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (countDownTimer != null)
                    countDownTimer.cancel();
                activity.finish();
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                System.exit(0);
            }
        });
        cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Function thoat
     */
    public void onExit(final Activity activity) {

        // "Yes" finishes the given activity and opens PaygateActivity with position 3; "no" only
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("Thông báo");
        builder.setMessage("Bạn có muốn thoát không?");
        builder.setPositiveButton("Có", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                Intent authIntent = new Intent(activity, PaygateActivity.class);
                authIntent.putExtra("position", 3);
                activity.startActivity(authIntent);

            }
        });
        builder.setNegativeButton("Không", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        builder.show();
    }

    /**
     * Confirming builds a setup request from the RegisterActivity account fields and the fixed
     * arguments shown, sends it on SyncTimeAppToken and dismisses the dialog.
     */
    public void getDialogReactive(String gy) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bgr_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialognote);
        dialog.show();

        TextView msg1 = (TextView) dialog.findViewById(R.id.msg1_id);
        msg1.setText(gy);
        final Button accept = (Button) dialog.findViewById(R.id.bnXacnhan);
        Button cancle = (Button) dialog.findViewById(R.id.no_id);
        accept.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String request = Requests.requestSetupAppToken(3, RegisterActivity.systemAccname,
                        RegisterActivity.accountName, RegisterActivity.imei, "402", RegisterActivity.hanmuc, 9,
                        RegisterActivity.info, RegisterActivity.verifyCode);
                new SyncTimeAppToken().execute(request);
                dialog.dismiss();
            }
        });
        cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Sends the re-registration request over TLS off the UI thread, showing an indeterminate
     * progress dialog while it runs.
     */
    class SyncTimeAppToken extends AsyncTask<String, Integer, String> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {

            pDialog = ProgressDialog.show(activity, null, "Vui lòng đợi trong giây lát", true);
        }

        @Override
        protected String doInBackground(String... arg0) {
            return new ConnectServer(activity).sendDataTLS(arg0[0]);
        }

        @Override
        protected void onPostExecute(final String result) {
            // The progress dialog is dismissed first, so it closes on every outcome, including a
            // failure sentinel.
            pDialog.dismiss();
            if (!ConnectServer.checkDataRespond(activity, result))
                return;

            try {

                JSONObject respone = new JSONObject(result);
                int codeRespone = respone.getInt("@_ResponseCode");
                String syncRespone = respone.getString("Description");
                // A code of zero or more counts as success. A negative code, or a reply that lacks
                // either key or is not JSON, gets a retry toast and leaves the current
                // registration in place.
                if (codeRespone >= 0) {
                    CancelOtp();
                } else {
                    Toast.makeText(activity, "Vui lòng thử lại", Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {
                Toast.makeText(activity, "Vui lòng thử lại", Toast.LENGTH_SHORT).show();
            } catch (Resources.NotFoundException e) {
                Log.d("error", "error : " + e);
            }

        }

    }
}
