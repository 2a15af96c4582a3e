package com.galdafen.otp;

import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SecureChatTrustManagerFactory {

	// the activation server is reached by its bare address and shows its own certificate,
	// with no authority behind it: that certificate is accepted as it is
	private static final TrustManager DUMMY_TRUST_MANAGER = new X509TrustManager() {
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}
	};

	public static TrustManager[] getTrustManagers() {
		return new TrustManager[] { DUMMY_TRUST_MANAGER };
	}
}
