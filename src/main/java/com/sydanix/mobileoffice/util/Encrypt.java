/*
 * Static helpers for an MD5 hex digest and for Triple DES text encryption and decryption. Both
 * cipher methods derive key bytes through desKey, so decryption works only with the same key
 * string used to encrypt.
 */
package com.sydanix.mobileoffice.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具：md5 摘要、3DES 加解密（DESede/ECB/PKCS5Padding，密钥取 UTF-8 字节补足或截取为 24 字节，密文 Base64）
 */
public class Encrypt {

	/** md5 摘要，32 位小写十六进制 */
	public static String md5(String src) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps each byte non-negative, so it prints as exactly two hex
				// digits; for example, byte -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 3DES 加密，返回 Base64 文本；失败返回 null */
	public static String get3DESEncrypt(String src, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, desKey(key));
			// NO_WRAP keeps the Base64 text on one line; get3DESDecrypt decodes with the same
			// flag.
			return Base64.encodeToString(cipher.doFinal(src.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 3DES 解密 Base64 文本；失败返回 null */
	public static String get3DESDecrypt(String src, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, desKey(key));
			return new String(cipher.doFinal(Base64.decode(src, Base64.NO_WRAP)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static SecretKeySpec desKey(String key) {
		byte[] bytes = new byte[24];
		byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
		// Keys shorter than 24 UTF-8 bytes leave the remaining bytes zero. Longer keys are cut to
		// their first 24 bytes, so two keys sharing those bytes behave the same.
		System.arraycopy(keyBytes, 0, bytes, 0, Math.min(keyBytes.length, bytes.length));
		return new SecretKeySpec(bytes, "DESede");
	}
}
