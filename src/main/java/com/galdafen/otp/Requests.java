/*
 * Builds the semicolon-delimited command strings sent as requests, saves a byte payload in the
 * app's private files directory, and hashes text to a hex MD5 string. Both builders use one
 * format: "android;", a command name, then each argument followed by ";", so the string always
 * ends with a separator. wrInfo writes to the files directory plus fileConfig, and creates that
 * path's parent folder first.
 */
package com.galdafen.otp;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Requests {
	/**
	 * Relative to the app's files directory; wrInfo creates the folder named in this path before
	 * it opens the file.
	 */
	public static String fileConfig = "/vtctoken/token"; 
	public static String key = "";
	
	/**
	 * Arguments are joined as given, with no escaping, so a value containing ";" shifts every
	 * later field.
	 */
	public static String requestCofirm(String user,String pass,String pin, String imei,String sdt){
		return
		"android;ACTIVATION;" + user + ";" + pass + ";" + pin + ";" + imei + ";" + sdt + ";"; 
	}

	public static String requestSetupAppToken(int verId, String systemAccname, String accountName, String imei, String k01, String hanmuc,
			int totpType, String info, String verifyCode){
		return
		"android;SetupAppToken;" + verId + ";" + systemAccname + ";" + accountName + ";" + imei + ";" + k01 + ";" + hanmuc + ";" + totpType + ";" + info + ";" + verifyCode + ";";
	}
	
	/**
	 * The file is overwritten, not appended to. write(int) first stores one byte holding the low
	 * eight bits of cont.length, so a 300-byte array records 44, and then the bytes follow. Any
	 * exception, including a null array, yields false.
	 */
	public static boolean wrInfo(Context context, byte[] cont) {
		try {

			File dir = new File(context.getFilesDir() + "/vtctoken");
			if (!dir.exists()) {
				dir.mkdir();
			}
			File op = new File(context.getFilesDir() + fileConfig);
			if (!op.exists()) {
				op.createNewFile();
			}
			FileOutputStream outputStream = new FileOutputStream(op);
			outputStream.write(cont.length);
			outputStream.write(cont);
		    outputStream.close();
		    return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Each digest byte becomes two lowercase hex digits, high nibble first, so 0xA3 gives "a3" and
	 * the result is 32 characters. If MD5 is unavailable, the stack trace is printed and "" is
	 * returned. The text is encoded with the platform default charset.
	 */
	public static String md5(String password) {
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
		return "";
	}
}
