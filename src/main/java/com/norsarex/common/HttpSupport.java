package com.norsarex.common;

import com.norsarex.HostInfo;
import com.norsarex.common.pool.SocketObject;
import com.norsarex.common.util.CommonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public class HttpSupport {
	public static final String CRLF = "\r\n";
	
	/**
	 * 仅限WebService
	 */
	public static String getPostReq(HostInfo proxyHost, HostInfo destHost, String addHead, String httpBody) {
		StringBuilder httpReq = new StringBuilder();

		httpReq.append("POST /BackStageService.asmx HTTP/1.1").append(CRLF);
		httpReq.append("Host: ").append(destHost.toString()).append(CRLF);

		httpReq.append("Content-Type: text/xml; charset=utf-8").append(CRLF);
		httpReq.append("Content-Length: ").append(httpBody.getBytes(StandardCharsets.UTF_8).length).append(CRLF);
		httpReq.append("Connection: Keep-Alive").append(CRLF);
		httpReq.append("Cache-Control: no-cache").append(CRLF);
		httpReq.append("Pragma: no-cache").append(CRLF);
		
		// Proxy credentials are added only when the proxy is of HTTP type.
		if (proxyHost != null && proxyHost.getType() == HostInfo.ConnectionType.HTTP) {
			httpReq.append(getProxyAuth(proxyHost));
		}
		
		// addHead holds header lines without the final CRLF; one is appended here.
		if (CommonUtil.isNotBlank(addHead)) {
			httpReq.append(addHead).append(CRLF);
		}

		// The blank line ends the headers.
		httpReq.append(CRLF);
		httpReq.append(httpBody);

		return httpReq.toString();
	}
	
	public static String getConnectResq(HostInfo proxyHost, HostInfo destHost) {
		StringBuffer httpReq = new StringBuffer();

		httpReq.append("CONNECT ").append(destHost.toString()).append(" HTTP/1.1").append(CRLF);
		httpReq.append("User-Agent: PostMsg").append(CRLF);
		httpReq.append("Host: ").append(destHost.toString()).append(CRLF);

		httpReq.append("Content-Length: 0").append(CRLF);
		httpReq.append("Proxy-Connection: Keep-Alive").append(CRLF);
		httpReq.append("Cache-Control: no-cache").append(CRLF);
		httpReq.append("Pragma: no-cache").append(CRLF);

		if (proxyHost != null && proxyHost.getType() == HostInfo.ConnectionType.HTTP) {
			httpReq.append(getProxyAuth(proxyHost));
		}
		
		httpReq.append(CRLF);
		
		return httpReq.toString();
	}
	
	/**
	 * Builds "Proxy-Authorization: Basic " plus base64 of "user:password" and the CRLF that ends
	 * the line; user "a" and password "b" give "YTpi". A null name or password becomes the text
	 * "null", and bytes use the platform default charset.
	 */
	private static String getProxyAuth(HostInfo proxyHost) {
		StringBuilder proxyAuth = new StringBuilder();
		
		proxyAuth.append("Proxy-Authorization: Basic ");
		
		// base64 用户名密码
		proxyAuth.append(Base64.encodeBase64String(new StringBuilder(String.valueOf(proxyHost.getUsername())).append(":").
				append(proxyHost.getPassword()).toString().getBytes())).append(CRLF);
		
		return proxyAuth.toString();
	}
	
	public static String getRespContent(SocketObject obj) throws IOException {
		char[] chars = null;
		
		BufferedReader reader = obj.getReader();

		// A blank or missing status line returns null without reading further.
		String str = reader.readLine();

		int respCode = 0;

		// httpCode
		if (CommonUtil.isNotBlank(str)) {
			respCode = getResponseCode(str);

			if (respCode != 200) {
				System.out.println(str);
			}

			StringBuffer sb = new StringBuffer();

			// httpHead
			while ((str = reader.readLine()) != null && !CommonUtil.isBlank(str)) {
				sb.append(str).append(CRLF);
			}

			Map<String, String> params = parseHttpHead(sb.toString());

			String tempStr = params.get("content-length");

			// httpBody
			if (CommonUtil.isNotBlank(tempStr)) {
				int len = Integer.parseInt(tempStr);

				if (len <= 0) {
					return null;
				}

				// Buffer is capped at 8192 chars, and len counts the body's UTF-8 bytes: each read
				// asks for no more chars than the bytes left could hold (at most 3 bytes a char),
				// and adds the bytes of the chars it got, 2 for each half of a surrogate pair.
				chars = new char[Math.min(len, 8192)];
				StringBuilder body = new StringBuilder();
				int read = 0, cur = 0;

				while (read < len) {
					cur = reader.read(chars, 0, Math.min(chars.length, (len - read + 2) / 3));
					// End of stream before len bytes closes the socket and returns what was read
					// so far.
					if (cur == -1) {
						obj.getSocket().close();

						break;
					}

					body.append(chars, 0, cur);
					for (int i = 0; i < cur; i++) {
						read += chars[i] < 0x80 ? 1 : chars[i] < 0x800 || Character.isSurrogate(chars[i]) ? 2 : 3;
					}
				}
				
				return body.toString().trim();
			}
		}

		return null;
	}
	
	/**
	 * "HTTP/1.1 200 OK" gives 200; blank input or a single token gives -1; a non-numeric second
	 * token throws NumberFormatException.
	 */
	public static int getResponseCode(String httpResp) {
		if (CommonUtil.isNotBlank(httpResp)) {
			String[] strs = httpResp.split(" ");
			
			if (strs.length >= 2) {
				return Integer.parseInt(strs[1]);
			}
		}
		
		return -1;
	}
	
	/**
	 * 将http头字符串转为map，方便查询，最后会转为小写
	 */
	private static Map<String, String> parseHttpHead(String httpHead) {
		HashMap<String, String> params = new HashMap<String, String>();

		// Keys are lowercased and trimmed, and the value is split at the first colon, so "Host:
		// a:80" keeps "a:80". Lines with nothing before or after the colon are skipped, and a
		// repeated header keeps its last value.
		for (String str : httpHead.split(CRLF)) {
			int splitIdx = str.indexOf(":");

			if (splitIdx > 0 && splitIdx + 1 < str.length()) {
				params.put(str.substring(0, splitIdx).toLowerCase().trim(), str.substring(splitIdx + 1, str.length()).trim());
			}
		}

		return params;
	}

}
