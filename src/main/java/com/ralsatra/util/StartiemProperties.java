/*
 * Loads a classpath properties file once, in the constructor, as UTF-8, and answers every later
 * lookup from memory.
 */
package com.ralsatra.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 读取类路径下的配置文件，不存在的键返回null
 */
public class StartiemProperties {

	private Properties properties = new Properties();

	public StartiemProperties(String fileName) {
		// The class loader resolves the name relative to the classpath root.
		InputStream in = StartiemProperties.class.getClassLoader().getResourceAsStream(fileName);
		if (in == null) {
			throw new IllegalStateException("类路径下没有配置文件:" + fileName);
		}
		// A UTF-8 reader lets non-ASCII values load as written, and closing it also closes the
		// stream.
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			properties.load(reader);
		} catch (IOException e) {
			throw new IllegalStateException("读取配置文件异常:" + fileName, e);
		}
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}
