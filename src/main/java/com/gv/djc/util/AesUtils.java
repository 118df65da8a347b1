/*
 * Encrypts and decrypts strings with AES and carries the ciphertext as single-line Base64. Each
 * call rebuilds the key from the seed, so decrypt needs the seed that encrypt used.
 */
package com.gv.djc.util;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
	/**
	 * PKCS5 padding rounds plaintext up to whole 16-byte blocks, so 5 input bytes become 16 cipher
	 * bytes, which are 24 Base64 characters.
	 */
	private static final String CIPHER_TRANSFORM = "AES/ECB/PKCS5Padding";

	/**
	 * 加密
	 */
	public static String encrypt(String seed, String src) {
		byte[] rawKey = null;
		try {
			Key key = buildKey(seed);
			Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORM);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			rawKey = cipher.doFinal(src.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String(Base64.encodeToString(rawKey, Base64.NO_WRAP));
	}

	/**
	 * 解密
	 */
	public static String decrypt(String seed, String encrypted) {
		byte[] rawKey = null;
		byte[] enc = null;
		try {
			Key key = buildKey(seed);
			Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORM);
			cipher.init(Cipher.DECRYPT_MODE, key);
			enc = Base64.decode(encrypted, Base64.NO_WRAP);
			rawKey = cipher.doFinal(enc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure leaves rawKey null and returns an empty string instead of throwing; trim()
		// also strips edge whitespace from real plaintext.
		return rawKey == null ? "" : new String(rawKey).trim();
	}

	/**
	 * 创建密钥
	 */
	private static Key buildKey(String seed) throws Exception {
		Key key = null;
		try {
			// MD5 gives 16 bytes for any seed length, so the key is always 128-bit AES.
			key = new SecretKeySpec(java.security.MessageDigest.getInstance("MD5").digest(seed.getBytes()), "AES");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return key;
	}
}
