/*
 * Converts between Java objects and JSON text. Serializing goes through json-lib with a property
 * filter that leaves out null values, empty strings, empty lists and empty maps. Parsing first
 * tries Jackson with unknown properties ignored. If Jackson throws for any reason, it falls back
 * to json-lib bound to the requested class. The main method parses a sample response into a Map.
 */
package com.ralsatra.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.PropertyFilter;

public class Bean2Json {
	public static String javaBean2Json(Object clas){
		JsonConfig jsonConfig = getJsonConfig();
		JSONObject json = JSONObject.fromObject(clas, jsonConfig);
		return json.toString();
	}

	public static <T> T Json2JavaBean(String s,Class<T> clas){
		try {
			ObjectMapper om = new ObjectMapper();
			om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			return om.readValue(s, clas);
		}catch (Exception e){
			// Only reached after Jackson has failed. json-lib then parses the same text, so text
			// that json-lib also rejects makes this method throw.
			JSONObject obj = JSONObject.fromObject(s);
			JsonConfig jsonConfig = getJsonConfig();
			jsonConfig.setRootClass(clas);
			return (T) JSONObject.toBean(obj, jsonConfig);
		}
	}

	private static JsonConfig getJsonConfig(){
		JsonConfig jsonConfig = new JsonConfig();
		jsonConfig.setJsonPropertyFilter(new PropertyFilter() {
			@Override
			public boolean apply(Object source, String name, Object value) {
				//判断是否为空
				if(value instanceof List){
					List<Object> list = (List<Object>) value;
					if(list == null || list.size() == 0){
						return true;
					}
				}else if(value instanceof Map){
					Map map = (Map)value;
					if(map == null || map.size() == 0){
						return true;
					}
				}
				// Returning true excludes the property. A list or map that is not empty falls
				// through to here and is kept, because only null or "" match this check.
				return value == null || "".equals(value);
			}
		});
		return jsonConfig;
	}

	public static void main(String[] args) {
		String s = "{\"type\":\t\"response\",\"id\":\t\"1497007863633\",\"mts\":\t\"1497007863633\",\"code\":\t\"200\",\"emsg\":\t\"OK\",\"command\":\t\"get api/cameras\",\"result\":\t{\"total_num\":\t10,\"list_size\":\t10,\"offset\":\t0,\"list_data\":\t[{\"vchan_duid\":\t\"yhyhy\",\"name\":\t\"camera-1\",\"note\":\t\"ppp\",\"is_active\":\t\"true\",\"create_dt\":\t\"2017-04-20T12:30:10\"}]}}";
		Map m = Json2JavaBean(s,Map.class);
		System.out.println(m);
	}

}
