/*
 * Holds shared string constants and small helpers: menu labels paired with item ids, a
 * confirmation dialog that can close an activity, a mapping from a TOTP digit to its drawable
 * image, and an MD5 hex helper. The members are independent, and none of them keeps state between
 * calls.
 */
package com.galdafen.otp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galdafen.authenticator.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
	public static final String PRE_TELCO = "8066";
	public static final String CONTENT_SMS = "PAY APPBILLING";
	
	/**
	 * Each *_MENU label pairs with the *_MENUVAL id below it; the ids 111 to 114 are distinct, so
	 * menu handlers can tell the items apart.
	 */
	public static final String PIN_MENU = "";
	public static final int PIN_MENUVAL = 112;
	public static final String REGISTER_MENU = "";
	public static final int REGISTER_MENUVAL = 113;
	public static final String SETUP_MENU = "";
	public static final int SETUP_MENUVAL = 111;
	
	public static final String EXIT_MENU = "Thoát";
	public static final int EXIT_MENUVAL = 114;
	
	/**
	 * Uses the same hex conversion as Requests.md5, but it is an instance method. It returns null
	 * instead of "" when MD5 is unavailable, so callers must check for null.
	 */
	public String md5(String password) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(password.getBytes());

			byte[] byteData = md.digest();

			// convert the byte to hex format
			StringBuilder sb = new StringBuilder(byteData.length << 1);
			for (int i = 0; i < byteData.length; i++) {
				sb.append(Character.forDigit((byteData[i] & 0xf0) >> 4, 16));
				sb.append(Character.forDigit((byteData[i] & 0x0f), 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds the dialog and shows it at once. Only the positive button finishes the given
	 * activity; the negative one just closes the dialog.
	 */
	public static void onExit(final Activity action) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				action);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialogBuilder.setTitle("");
		alertDialogBuilder.setMessage("Bạn có muốn thoát không?");
		alertDialogBuilder.setPositiveButton("Có",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						action.finish();
					}
				});
		alertDialogBuilder.setNegativeButton("Không",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	 
	/**
	 * Maps a digit from 0 to 9 to its drawable id. Any other value falls through the switch and
	 * returns 0, which is never a valid Android resource id.
	 */
	public static int getTotpItem(int digit){
        int img = 0;
        switch(digit){
            case 0:
                img = R.drawable.zero;
                break;
            case 1:
                img = R.drawable.one;
                break;
            case 2:
                img = R.drawable.two;
                break;
            case 3:
                img = R.drawable.three;
                break;
            case 4:
                img = R.drawable.four;
                break;
            case 5:
                img = R.drawable.five;
                break;
            case 6:
                img = R.drawable.six;
                break;
            case 7:
                img = R.drawable.seven;
                break;
            case 8:
                img = R.drawable.eight;
                break;
            case 9:
                img = R.drawable.nine;
                break;

        }
        return img;
    }
}
