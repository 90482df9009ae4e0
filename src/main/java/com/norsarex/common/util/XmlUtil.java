/*
 * Writes a map as a java.util.Properties XML document in UTF-8, the form the tests read back with
 * Properties.loadFromXML.
 */
package com.norsarex.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

/**
 * XML工具类
 */
public class XmlUtil {

	/**
	 * 将键值对转为XML字符串（java.util.Properties的XML格式）
	 */
	public static String toXML(Map<String, Object> map) {
		Properties props = new Properties();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			// String.valueOf turns a null value into the text "null".
			props.setProperty(entry.getKey(), String.valueOf(entry.getValue()));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			props.storeToXML(out, null, StandardCharsets.UTF_8);
		} catch (IOException e) {
			// Keeps the method free of checked exceptions.
			throw new UncheckedIOException(e);
		}
		return out.toString(StandardCharsets.UTF_8);
	}
}
