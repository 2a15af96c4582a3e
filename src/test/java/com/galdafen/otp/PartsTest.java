/*
 * Checks single parts without screens: a Rijndael round trip with Requests.key, both md5 helpers
 * against the known MD5 of abc, TOTP against RFC 6238 SHA-1 vectors, Pref persistence across init,
 * and Logger level filtering.
 */
package com.galdafen.otp;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.galdafen.authenticator.RijndaelCrypt;
import com.zalsarex.libs.prefcompat.Logger;
import com.zalsarex.libs.prefcompat.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

	@Test
	public void rijndaelRoundTripAndMd5() {
		RijndaelCrypt crypt = new RijndaelCrypt(Requests.key);
		String record = "id|0912345678|123456|0";
		assertEquals(record, crypt.decrypt(crypt.encrypt(record.getBytes())));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Requests.md5("abc"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", new Util().md5("abc"));
	}

	@Test
	public void totpMatchesRfc6238Sha1Values() {
		String seed = "3132333435363738393031323334353637383930";
		// Seconds / 30 in hex gives the step, so 59 / 30 = 1. The 6-digit code is the last 6
		// digits of the 8-digit one: 07081804 gives 081804.
		long[] times = { 59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L };
		String[] codes = { "94287082", "07081804", "14050471", "89005924", "69279037", "65353130" };
		for (int i = 0; i < times.length; i++) {
			assertEquals(codes[i], TOTP.generateTOTP(seed, Long.toHexString(times[i] / 30), "8"));
		}
		assertEquals("081804", TOTP.generateTOTP(seed, Long.toHexString(1111111109L / 30), "6"));
	}

	@Test
	public void prefKeepsValuesAcrossStartsAndLoggerKeepsItsLevel() {
		Pref.init(RuntimeEnvironment.getApplication());
		assertEquals("none", Pref.getString("KEY", "none"));
		Pref.putString("KEY", "value");
		// Re-init opens the same named file, so the committed value is still there.
		Pref.init(RuntimeEnvironment.getApplication());
		assertEquals("value", Pref.getString("KEY", "none"));

		// At WARN the debug line is dropped, and the warning and the error are logged under tag
		// Pref.
		Logger.setLogLevel(Log.WARN);
		Logger.getLogger().d("below");
		Logger.getLogger().w("at");
		Logger.getLogger().e("above");
		assertEquals(2, ShadowLog.getLogsForTag("Pref").size());
		assertEquals("at", ShadowLog.getLogsForTag("Pref").get(0).msg);
	}
}
