/*
 * Runs StartitemBaseService.main and checks that, once trimmed, it prints only test_type.
 */
package com.ralsatra.service.impl;

import static org.junit.Assert.assertEquals;

import com.ralsatra.Printed;

import org.junit.Test;

public class StartitemBaseServiceTest {

	@Test
	public void mainPrintsOwnerServTypeFromSpecialProperties() {
		assertEquals("test_type", Printed.by(() -> StartitemBaseService.main(new String[0])).trim());
	}
}
