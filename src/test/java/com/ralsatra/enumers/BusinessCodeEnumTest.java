/*
 * Checks that getMsgByCode maps a listed code to its message and an unlisted code such as 42 to
 * the fallback 代码异常.
 */
package com.ralsatra.enumers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BusinessCodeEnumTest {

	@Test
	public void getMsgByCodeGivesTheMessageOrCodeException() {
		assertEquals("权限不足", BusinessCodeEnum.getMsgByCode(1004010004));
		assertEquals("代码异常", BusinessCodeEnum.getMsgByCode(42));
	}
}
