package com.telvoria.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.telvoria.application.CommonApplication;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the stored server passwords. The key is made once per installation and kept
 * in the app's private preferences, so text encrypted before a restart decrypts after it. The
 * output is Base64 of a random IV followed by the AES/CBC cipher text.
 */
public class SecurityAES {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String KEY_STORE = "SecurityAES";
	private static final String KEY_NAME = "Key";
	private static final int IV_LENGTH = 16;

	private static SecretKey secretKey;

	public static String encrypt(String text) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));

		byte[] result = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, result, 0, iv.length);
		System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	public static String decrypt(String text) throws Exception {
		byte[] data = Base64.decode(text, Base64.NO_WRAP);
		if (data.length <= IV_LENGTH) {
			throw new IllegalArgumentException("not an encrypted text");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, IV_LENGTH));
		byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	/**
	 * Reads the stored key, making and storing a new one on first use.
	 */
	private static synchronized SecretKey key() throws Exception {
		if (secretKey == null) {
			SharedPreferences store = CommonApplication.getContext()
					.getSharedPreferences(KEY_STORE, Context.MODE_PRIVATE);
			String stored = store.getString(KEY_NAME, null);
			if (stored != null) {
				secretKey = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
			} else {
				KeyGenerator generator = KeyGenerator.getInstance("AES");
				generator.init(128);
				SecretKey newKey = generator.generateKey();
				store.edit().putString(KEY_NAME,
						Base64.encodeToString(newKey.getEncoded(), Base64.NO_WRAP)).commit();
				secretKey = newKey;
			}
		}
		return secretKey;
	}
}
