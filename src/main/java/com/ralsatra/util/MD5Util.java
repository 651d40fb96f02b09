/*
 * Returns the MD5 of the text's UTF-8 bytes as hex; null text throws NullPointerException.
 */
package com.ralsatra.util;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

public class MD5Util {

	/** 文本的MD5，十六进制小写 */
	public static String getMD5String(String text) {
		return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
	}
}
