/*
 * Thin wrapper over java.util.Base64's basic encoder and decoder; decode throws
 * IllegalArgumentException on malformed input.
 */
package com.meltara.bbus.core.util;

/**
 * 作用：Base64编解码（标准字母表，=补位，不换行）
 */
public class Base64 {

	/**
	 * 编码
	 */
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * 解码
	 */
	public static byte[] decode(String str) {
		return java.util.Base64.getDecoder().decode(str);
	}
}
