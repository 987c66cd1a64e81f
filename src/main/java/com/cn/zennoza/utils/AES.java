/*
 * Decrypts Base64 text with AES in ECB mode and PKCS5 padding, using the class's constant UTF-8
 * key.
 */
package com.cn.zennoza.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding，密文为Base64
 */
public class AES {

	private static final String KEY = "ZennoZa@2015#key";

	public String decrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		// trim drops surrounding whitespace first; a bad key or padding throws, and the exception
		// reaches the caller.
		return new String(cipher.doFinal(Base64.decode(data.trim(), Base64.DEFAULT)), "UTF-8");
	}
}
