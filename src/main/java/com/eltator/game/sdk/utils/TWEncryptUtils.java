/*
 * Returns the lowercase hex MD5 of the text's UTF-8 bytes; any failure, including null text, is
 * rethrown as IllegalStateException.
 */
package com.eltator.game.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import unnamed.HexUtils;

public class TWEncryptUtils {
	public static String md5(String text) {
		try {
			return HexUtils.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))).toLowerCase();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
