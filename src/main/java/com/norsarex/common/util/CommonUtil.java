/*
 * Static helpers for checking strings, parsing timestamps and UUIDs, testing dotted IPv4 text and
 * password rules, and building an MD5 signature. Most checks go through isBlank, which treats
 * null, empty and whitespace-only strings alike. The formatter sdf is a single shared instance, so
 * getTime locks on it while parsing.
 */
package com.norsarex.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 通用工具类
 */
public class CommonUtil {

	/** 日期时间格式化器，非线程安全：使用时需同步在sdf上 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * 判断字符串是否非空白
	 * @param src 传入的字符串
	 * @return 非null且含非空白字符时返回true
	 */
	public static boolean isNotBlank(String src) {
		return !isBlank(src);
	}

	/**
	 * 解析时间字符串，为空或格式错误时返回当前时间
	 * 
	 * @param timeStr 时间字符串
	 * @return 毫秒时间戳
	 */
	public static long getTime(String timeStr) {
		try {
			synchronized (sdf) {
				// SimpleDateFormat keeps mutable state during parse, so the lock on sdf is held
				// for the call. Blank input skips parsing and yields the current time; parsed text
				// is read in the default time zone.
				return isNotBlank(timeStr) ? sdf.parse(timeStr).getTime() : System
						.currentTimeMillis();
			}
		} catch (ParseException e) {
			// Malformed text also falls back to the current time, so callers cannot tell bad input
			// from absent input.
			return System.currentTimeMillis();
		}
	}

	/**
	 * 解析UUID字符串，为空或格式错误时返回null
	 * 
	 * @param uuidStr UUID字符串
	 * @return UUID对象
	 */
	public static UUID getUUID(String uuidStr) {
		try {
			// UUID.fromString throws IllegalArgumentException on badly formed text, and the catch
			// turns that into null, the same result as blank input.
			return isNotBlank(uuidStr) ? UUID.fromString(uuidStr) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 判断数组是否合法
	 * @param arr
	 * @return
	 */
	public static boolean isValidArray(Object[] arr) {
		if (arr == null || arr.length < 1) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isIP(String ip) {
		if (isNotBlank(ip)) {// IP为null或空返回false
			// The backslash is needed because split takes a regex, where a bare dot would match
			// any character.
			String[] segs = ip.split("\\.");// 转义以.分割的Ip地址
			if (segs.length == 4) {// Ip地址是以.分割，且有四部分构成
				try {
					for (String seg : segs) {
						int temp = Integer.parseInt(seg);
						if (temp < 0 || temp > 255) {
							// 如果任意部分有大于255有小于0，就不属于Ip地址
							return false;
						}
					}
					return true;
				} catch (NumberFormatException e) {
					// 如果Ip地址分割后的一部分不是数字格式化失败，抛出该异常，返回false
					return false;
				}
			}
		}
		return false;
	}

	public static boolean isBlank(String str) {
		int strLen;
		// The assignment inside the condition stores the length for the loop below.
		if (str == null || (strLen = str.length()) == 0) {
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			if ((Character.isWhitespace(str.charAt(i)) == false)) {
				return false;
			}
		}
		return true;
	}

	private static String numericRegex = "\\d+";

	/**
	 * @param src 传入的字符串
	 * @param isNotEmpty 是否不可为空，如为true，则不能为空
	 * @param islimitLen 是否进行字符串长度判断
	 * @param limitLen 字符长度
	 * @param isNumeric 是否是数字
	 * @return
	 * */
	public static boolean verifyStr(String src, boolean isNotEmpty,
			boolean islimitLen, int limitLen, boolean isNumeric) {
		if (isBlank(src)) {
			// Blank input passes only when emptiness is allowed, and the length and numeric checks
			// are skipped for it.
			return !isNotEmpty;
		} else {
			if (islimitLen) {
				// Counting code points makes a character outside the BMP, stored as two chars,
				// count as one toward limitLen.
				int len = src.codePointCount(0, src.length());
				if (len > limitLen) {
					return false;
				}
			}
			if (isNumeric) {
				// matches requires the whole string to be digits, so "12a" fails and "0012"
				// passes.
				return src.matches(numericRegex);
			} else {
				return true;
			}
		}
	}

	/**
	 * 生成签名：对账号(小写)、时间戳与密钥拼接后的字符串取MD5
	 * @param userName
	 * @param timestamp
	 * @param privateKey
	 * @return
	 */
	public static String createSignature(String userName, String timestamp,
			String privateKey) {
		StringBuilder sb = new StringBuilder();
		// For user "Alice", timestamp "123" and key "k", this builds
		// "Account=alice&TimeStamp=123&AppSecret=k" before hashing to 32 lowercase hex characters.
		sb.append("Account=").append(userName.toLowerCase())
				.append("&TimeStamp=").append(timestamp).append("&AppSecret=")
				.append(privateKey);
		return DigestUtils.md5Hex(sb.toString());
	}

	/**
	 * 判断密码是否合规 
	 * 必须同时包含数字和字母，且字符长度在8-20位之间
	 * @param password 密码
	 * @return 返回true,表示合法
	 */
	public static boolean checkPwd(String password) {
		if (isBlank(password)) {
			return false;
		}
		// The lookahead rejects strings made only of letters or only of digits, and the rest
		// allows 8 to 20 ASCII letters and digits, so "abc12345" passes while "abcdefgh" and
		// "abc_1234" fail.
		String reg = "^(?!([a-zA-Z]+|\\d+)$)[a-zA-Z\\d]{8,20}$";
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(password);
		return m.matches();
	}

}
