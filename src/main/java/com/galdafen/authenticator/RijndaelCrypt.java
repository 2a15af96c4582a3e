/*
 * Wraps one AES cipher in CBC mode with PKCS5 padding, keyed by the MD5 digest of the string given
 * to the constructor and using a fixed IV. The key, cipher and IV are static, so each new instance
 * replaces them for every instance. encrypt and decrypt re-initialise the shared cipher on each
 * call. Both return null instead of throwing when the cipher rejects the key, parameters, length
 * or padding.
 */
package com.galdafen.authenticator;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RijndaelCrypt {
	private static Cipher _cipher = null;
	private static SecretKey _password = null;
	private static IvParameterSpec _IVParamSpec = null;
	private static final Logger logger = Logger.getLogger(RijndaelCrypt.class.getName());
	private static String ALGORITHM = "AES";
	private static String TRANSFORMATION = "AES/CBC/PKCS5PADDING";
	private static String DIGEST = "MD5";
	private static byte[] IV = "pmud()&&^^%%$$**".getBytes(); //initial vector used in CBC
	public static final String PASSWORD = "YOUR_PASSWORD_HERE";

	/**
	 * MD5 always yields 16 bytes, so the key is AES-128 whatever the length of p. p.getBytes uses
	 * the platform default charset, so the same text must encode the same way for the keys to
	 * match.
	 */
	public RijndaelCrypt(String p) {
		MessageDigest digester = null;
		try {
			digester = MessageDigest.getInstance(DIGEST);
			_password = new SecretKeySpec(digester.digest(p.getBytes()), ALGORITHM);
			_cipher = Cipher.getInstance(TRANSFORMATION);
			_IVParamSpec = new IvParameterSpec(IV);
		} catch (NoSuchAlgorithmException e) {
			logger.log(Level.SEVERE, "No such algorithm " + ALGORITHM);
		} catch (NoSuchPaddingException e) {
			logger.log(Level.SEVERE, "No such padding PKCS5");
		}
	}

	//encrypt plaintext bytes and return the ciphertext as a byte array
	public byte[] encrypt(byte[] plaintext) {
		try {
			// Re-initialising on each call restarts CBC from the same IV, so a given plaintext
			// always encrypts to the same bytes. Output is rounded up to the next multiple of 16,
			// e.g. 20 bytes become 32 and 16 become 32.
			_cipher.init(Cipher.ENCRYPT_MODE, _password, _IVParamSpec);
			return _cipher.doFinal(plaintext);
		} catch (InvalidKeyException e) {
			logger.log(Level.SEVERE, "Invalid key " + " (invalid encoding, wrong length, uninitialized, etc).");
		} catch (InvalidAlgorithmParameterException e) {
			logger.log(Level.SEVERE, "Invalid or inappropriate algorithm parameters for " + ALGORITHM);
		} catch (IllegalBlockSizeException e) {
			logger.log(Level.SEVERE, "The length of data provided to a block cipher is incorrect");
		} catch (BadPaddingException e) {
			logger.log(Level.SEVERE, "The input data but the data is not padded properly.");
		}
		return null;
	}

	//decrypt a ciphertext and return the plaintext as a string
	public String decrypt(byte[] ciphertext) {
		try {
			// Uses the same key and IV as encrypt. A wrong key usually surfaces as
			// BadPaddingException, and the method then yields null.
			_cipher.init(Cipher.DECRYPT_MODE, _password, _IVParamSpec);
			byte[] txt = _cipher.doFinal(ciphertext);
			// Bytes become text with the platform default charset.
			return new String(txt);
		} catch (InvalidKeyException e) {
			logger.log(Level.SEVERE, "Invalid key " + " (invalid encoding, wrong length, uninitialized, etc).");
		} catch (InvalidAlgorithmParameterException e) {
			logger.log(Level.SEVERE, "Invalid or inappropriate algorithm parameters for " + ALGORITHM);
		} catch (IllegalBlockSizeException e) {
			logger.log(Level.SEVERE, "The length of data provided to a block cipher is incorrect");
		} catch (BadPaddingException e) {
			logger.log(Level.SEVERE, "The input data but the data is not padded properly.");
		}
		return null;
	}
}
