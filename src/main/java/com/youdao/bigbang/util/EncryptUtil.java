/*
 * Raw RSA encryption with an X.509-encoded public key, plus lowercase hex encoding and decoding of
 * byte arrays.
 */
package com.youdao.bigbang.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class EncryptUtil {
	private static final String HEX_DIGITS_STR = "0123456789abcdef";
	private static final byte[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static byte[] rsa(byte[] srcBytes, byte[] publicKey)
			throws Exception {
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKey);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey key2 = keyFactory.generatePublic(x509KeySpec);
		// NoPadding applies the bare RSA operation, so input may not exceed the key's modulus size
		// and the output has the modulus length.
		Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key2);
		byte[] respBytes = cipher.doFinal(srcBytes);
		return respBytes;
	}

	public static byte[] hexEncode(byte[] srcBytes) {
		int len = srcBytes.length;
		byte[] dstBytes = new byte[len << 1];

		for (int i = 0, j = 0; i < len; ++i) {
			// Masking with 0xF0 and the unsigned shift keep negative bytes from sign-extending;
			// 0xAB becomes 'a' then 'b'.
			dstBytes[j++] = HEX_DIGITS[(srcBytes[i] & 0xF0) >>> 4];
			dstBytes[j++] = HEX_DIGITS[srcBytes[i] & 0x0F];
		}

		return dstBytes;
	}

	public static byte[] hexDecode(byte[] srcBytes) {
		int len = srcBytes.length;
		byte[] dstBytes = new byte[len >> 1];

		// Character pairs are looked up in the lowercase digit string, high digit first; an odd
		// trailing character is ignored.
		for (int i = 0; i < len / 2; ++i) {
			byte high = (byte) HEX_DIGITS_STR.indexOf(srcBytes[i * 2]);
			byte low = (byte) HEX_DIGITS_STR.indexOf(srcBytes[i * 2 + 1]);
			dstBytes[i] = (byte) (high << 4 | low);
		}

		return dstBytes;
	}
}
