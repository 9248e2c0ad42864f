package com.sap.techmon.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Crypto class for encrypting and decrypting strings or any bytes on-demand.
 */
public class Crypto {
	/** encryption type */
	private static final String AES256 = "PBEWITHSHA-256AND256BITAES-CBC-BC";

	/** Number of iterations to perform salting */
	private static final int ITERATION_COUNT = 1000;

	/** Preference key for storing salt */
	private static final String PREF_SALT_KEY = "salt";

	/** One per private passkey. Decryption requires the same use of passkey */
	private Cipher mDecryptionCipher;

	/** encryption for encrypting */
	private Cipher mEncryptionCipher;

	/**
	 * 8 bytes. Needs to be saved since the user must provide the same passkey
	 * for the salt used to encrypt.
	 */
	private static byte[] SALT;

	/** Password string */
	private char[] mPassword;

	/**
	 * Creates the crypto
	 * 
	 * @param userPass
	 *            password for encryption
	 * @param context
	 *            the app context
	 * @return the crypto instance
	 */
	public static synchronized Crypto createCrypto(char[] userPass,
			Context context) {
		Crypto result;
		try {
			if (SALT == null) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				String salt = prefs.getString(PREF_SALT_KEY, null);
				if (salt == null) {
					SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
					SALT = new byte[8];
					sr.nextBytes(SALT);
					prefs
							.edit()
							.putString(PREF_SALT_KEY,
									Base64.encodeToString(SALT, Base64.DEFAULT))
							.commit();
				} else {
					SALT = Base64.decode(salt, Base64.DEFAULT);
				}
			}

			result = new Crypto(userPass);

		} catch (Exception e) {
			throw new IllegalStateException("Cannot create Crypto", e);
		}
		return result;
	}

	/**
	 * Constructor
	 * 
	 * @param userPass
	 *            user password
	 * @throws InvalidKeySpecException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 */
	private Crypto(char[] userPass) throws InvalidKeySpecException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException {
		mPassword = userPass;
		SecretKeyFactory keyfactory = getSecretFactory(AES256);
		PBEKeySpec keyspec = new PBEKeySpec(mPassword, SALT, 256 / 8);
		SecretKey key = keyfactory.generateSecret(keyspec);
		AlgorithmParameterSpec aps = new PBEParameterSpec(SALT,
				ITERATION_COUNT);

		// get the ciphers
		mDecryptionCipher = Cipher.getInstance(AES256);
		mDecryptionCipher.init(Cipher.DECRYPT_MODE, key, aps);

		mEncryptionCipher = Cipher.getInstance(AES256);
		mEncryptionCipher.init(Cipher.ENCRYPT_MODE, key, aps);

	}

	/**
	 * Gets the secret key factory from the algorithm
	 * 
	 * @param type
	 *            the algorithm name
	 * @return the factory, or null if the algorithm is not available
	 */
	private static SecretKeyFactory getSecretFactory(String type) {
		SecretKeyFactory result = null;
		try {
			result = SecretKeyFactory.getInstance(type);
		} catch (NoSuchAlgorithmException e) {
			/* null is returned */
		}
		return result;
	}

	/**
	 * Encrypt a string
	 * 
	 * @param text
	 *            string to encrypt
	 * @return the encrypted string
	 */
	public String encrypt(String text) {
		if (!TextUtils.isEmpty(text)) {
			byte[] chars;
			try {
				chars = text.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e1) {
				throw new IllegalStateException("fatal", e1);
			}
			try {
				text = Base64.encodeToString(mEncryptionCipher.doFinal(chars),
						Base64.DEFAULT);
			} catch (Exception e) {
				throw new IllegalStateException("Cannot encrypt", e);
			}
		}
		return text;
	}

	/**
	 * Decrypt a string
	 * 
	 * @param text
	 *            text to decrypt
	 * @return decrypted string
	 * @throws DecryptException
	 */
	public String decrypt(String text) throws DecryptException {
		if (!TextUtils.isEmpty(text)) {
			try {
				byte[] chars = Base64.decode(text, Base64.DEFAULT);
				chars = mDecryptionCipher.doFinal(chars);
				text = new String(chars);
			} catch (Exception e) {
				throw new DecryptException(e);
			}
		}
		return text;
	}

	/**
	 * Mask the password with stars
	 * 
	 * @param password
	 * @return the masked password
	 */
	public static String maskPassword(String password) {
		if (!TextUtils.isEmpty(password)) {
			int size = password.length();
			char[] result = new char[size];
			for (int i = 0; i < size; i++) {
				result[i] = '*';
			}
			password = new String(result);
		}
		return password;
	}

	/**
	 * Exception class thrown from decryption
	 * 
	 */
	public static class DecryptException extends Exception {

		/**
		 * @param e
		 *            the cause
		 */
		public DecryptException(Exception e) {
			super(e);
		}
	}

}
