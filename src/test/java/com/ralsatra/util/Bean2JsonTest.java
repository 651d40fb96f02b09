/*
 * Pins down how Bean2Json behaves. Serialising drops null, empty-string, empty-list and empty-map
 * entries from both maps and beans. Parsing ignores unknown fields and falls back to json-lib for
 * single-quoted text, and main prints a nested map sample.
 */
package com.ralsatra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralsatra.Printed;
import com.ralsatra.vo.RegisterVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class Bean2JsonTest {

	@Test
	public void javaBean2JsonLeavesOutNullBlankAndEmpty() {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("none", null);
		m.put("blank", "");
		m.put("list", new ArrayList<>());
		m.put("map", new HashMap<>());
		m.put("kept", "x");
		// Only kept survives; the LinkedHashMap keeps the insertion order.
		assertEquals("{\"kept\":\"x\"}", Bean2Json.javaBean2Json(m));

		RegisterVo r = new RegisterVo();
		r.setServ_name("n");
		r.setServ_key("");
		r.setApi_msg(new ArrayList<>());
		r.setLan_port(8080);
		// serv_key and api_msg are dropped as empty, which leaves lan_port before serv_name.
		assertEquals("{\"lan_port\":8080,\"serv_name\":\"n\"}", Bean2Json.javaBean2Json(r));
	}

	@Test
	public void json2JavaBeanIgnoresUnknownFieldsAndFallsBackToJsonLib() {
		RegisterVo jackson = Bean2Json.Json2JavaBean("{\"serv_unid\":\"u1\",\"unknown\":1}", RegisterVo.class);
		assertEquals("u1", jackson.getServ_unid());

		// single quotes: Jackson refuses the text, json-lib reads it
		RegisterVo jsonLib = Bean2Json.Json2JavaBean("{'serv_unid':'u2','lan_port':5}", RegisterVo.class);
		assertEquals("u2", jsonLib.getServ_unid());
		// On the fallback path lan_port still arrives as Integer 5.
		assertEquals(Integer.valueOf(5), jsonLib.getLan_port());
	}

	@Test
	public void mainPrintsTheSampleAsANestedMap() {
		String printed = Printed.by(() -> Bean2Json.main(new String[0]));
		assertTrue(printed, printed.contains("result={total_num=10, list_size=10, offset=0, list_data=[{vchan_duid=yhyhy"));
	}
}
