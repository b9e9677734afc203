/*
 * Encrypts and decrypts with DES in CBC mode with PKCS5 padding, using a string key and a fixed
 * IV. The String overloads carry text as UTF-8 and ciphertext as Base64, so decrypt(key,
 * encrypt(key, s)) returns s.
 */
package com.meltara.bbus.core.util;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESUtil {
	/**
	 * 算法、模式和补码方式
	 */
	public static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";

	/**
	 * 编码方式
	 */
	public static final String CHARSET_NAME = "UTF-8";

	private static byte[] code(int mode, String key, byte[] data)
			throws Exception {
		// DESKeySpec takes the first 8 bytes of the key's UTF-8 form and throws
		// InvalidKeyException if there are fewer than 8.
		DESKeySpec dks = new DESKeySpec(key.getBytes(CHARSET_NAME));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		Key secretKey = keyFactory.generateSecret(dks);
		AlgorithmParameterSpec paramSpec = new IvParameterSpec("wangding".getBytes(CHARSET_NAME));
		Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
		cipher.init(mode, secretKey, paramSpec);

		// Padding rounds the ciphertext up to the next multiple of 8 bytes: a 5-byte input gives 8
		// bytes, and an 8-byte input gives 16.
		return cipher.doFinal(data);
	}

	public static String encrypt(String key, String data) throws Exception {
		return encrypt(key, data.getBytes(CHARSET_NAME));
	}

	public static String encrypt(String key, byte[] data) throws Exception {
		byte[] bytes=code(Cipher.ENCRYPT_MODE, key, data);
		return Base64.encode(bytes);
	}

	public static byte[] decrypt(String key, byte[] data) throws Exception {
		return code(Cipher.DECRYPT_MODE, key, data);
	}

	public static String decrypt(String key, String data) throws Exception {
		byte[] datas=decrypt(key, Base64.decode(data));
		return new String(datas,"UTF-8");
	}
}
