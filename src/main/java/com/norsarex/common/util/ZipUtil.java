/*
 * GZIP-compresses a whole byte array in memory.
 */
package com.norsarex.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * 压缩工具类
 */
public class ZipUtil {

	/**
	 * 以GZIP压缩字节数组
	 */
	public static byte[] zipByteArray(byte[] src) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// try-with-resources closes the stream, which writes the GZIP trailer, before toByteArray
		// reads the bytes.
		try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
			gzip.write(src);
		}
		return out.toByteArray();
	}
}
