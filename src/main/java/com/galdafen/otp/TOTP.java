/*
 * Computes RFC 6238 codes with HMAC-SHA1: the time step is padded to 8 bytes, the MAC is cut to a
 * 31-bit number at an offset taken from its last byte, and that number is reduced modulo 10^digits
 * and zero-padded.
 */
package com.galdafen.otp;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TOTP {

	// RFC 6238 with HMAC-SHA1: key and time step as hex, returnDigits digits, zero-padded
	public static String generateTOTP(String key, String time, String returnDigits) {
		int codeDigits = Integer.decode(returnDigits);
		while (time.length() < 16) {
			time = "0" + time;
		}
		byte[] hash = hmacSha1(hexStr2Bytes(key), hexStr2Bytes(time));
		// The low nibble gives 0..15, so offset + 3 is at most 18, which stays inside the 20-byte
		// SHA-1 output.
		int offset = hash[hash.length - 1] & 0xf;
		int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		String result = Integer.toString(binary % (int) Math.pow(10, codeDigits));
		while (result.length() < codeDigits) {
			result = "0" + result;
		}
		return result;
	}

	private static byte[] hmacSha1(byte[] keyBytes, byte[] text) {
		try {
			Mac hmac = Mac.getInstance("HmacSHA1");
			hmac.init(new SecretKeySpec(keyBytes, "RAW"));
			return hmac.doFinal(text);
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] hexStr2Bytes(String hex) {
		// The leading "10" becomes a 0x10 byte that is then dropped, so leading zero bytes
		// survive: "00ff" gives 10 00 ff, returned as 00 ff.
		byte[] bArray = new BigInteger("10" + hex, 16).toByteArray();
		byte[] ret = new byte[bArray.length - 1];
		System.arraycopy(bArray, 1, ret, 0, ret.length);
		return ret;
	}
}
