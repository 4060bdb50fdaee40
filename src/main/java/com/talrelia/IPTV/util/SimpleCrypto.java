package com.talrelia.IPTV.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key made from the given text; the result is written as hex.
 */
public class SimpleCrypto {

	private SimpleCrypto() { //can't new instance

	}

	public static String encrypt(String key, String clear) throws Exception {
		byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"));
		byte[] enc = cipher.doFinal(clear.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : enc) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
