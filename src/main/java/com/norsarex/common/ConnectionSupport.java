/*
 * Opens a TCP socket to a destination host, either directly or through a proxy, and returns it
 * wrapped in a SocketObject. getValidSockObj picks the route from the proxy's type. For HTTP,
 * SOCKS4 and SOCKS5 it first connects to the proxy, then runs the matching handshake on that same
 * socket, so the stream is already tunnelled to the destination when it is returned. The
 * handshakes share small helpers that turn a dotted IPv4 string and a port into the big-endian
 * bytes the protocols expect.
 */
package com.norsarex.common;

import com.norsarex.HostInfo;
import com.norsarex.common.pool.SocketObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ConnectionSupport {

	/**
	 * 按代理类型建立到目标主机的连接
	 */
	public static SocketObject getValidSockObj(HostInfo proxyHost, HostInfo destHost, int timeout) throws IOException {
		Socket socket = new Socket();
		// The same timeout serves as the read timeout for every handshake reply and, below, as the
		// connect timeout.
		socket.setSoTimeout(timeout);
		
		try {
			switch (proxyHost.getType()) {
			case DIRECT: {
				socket.connect(new InetSocketAddress(destHost.getIp(), destHost.getPort()), timeout);

				break;
			}

			case HTTP:
				socket.connect(new InetSocketAddress(proxyHost.getIp(), proxyHost.getPort()), timeout);

				connectToHttp(socket, proxyHost, destHost);
				break;

			case SOCKET4:
				socket.connect(new InetSocketAddress(proxyHost.getIp(), proxyHost.getPort()), timeout);
			
				connectToSocks4(socket, proxyHost, destHost);

				break;

			case SOCKET5:
				socket.connect(new InetSocketAddress(proxyHost.getIp(), proxyHost.getPort()), timeout);
			
				connectToSocks5(socket, proxyHost, destHost);

				break;
			// Any type other than the three proxy kinds connects straight to the destination, the
			// same as DIRECT.
			default:
				socket.connect(new InetSocketAddress(destHost.getIp(), destHost.getPort()), timeout);
				break;
			}
		} catch (IOException e) {
			// A failed connect or handshake closes the socket before the error goes on.
			socket.close();
			throw e;
		}
		
		return new SocketObject(socket);
	}

	private static void connectToHttp(Socket socket, HostInfo proxyHost, HostInfo destHost) throws IOException {
		// 构造HTTP连接包
		String httpReq = HttpSupport.getConnectResq(proxyHost, destHost);

		socket.getOutputStream().write(httpReq.getBytes());
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

		String str = reader.readLine();

		// getResponseCode takes the second space-separated token of the status line, so "HTTP/1.1
		// 200 Connection established" gives 200. A line with fewer than two tokens gives -1, which
		// fails the check below.
		int respCode = HttpSupport.getResponseCode(str);
		String line = "";
		if (str != null) {
			// Drains the remaining response headers up to the blank line so later reads start at
			// the tunnelled data; if the proxy closes first, line is null and it fails as a
			// refusal does.
			while ((line = reader.readLine()) != null && !line.equals("")) {
			}
		}
		if (respCode != 200 || line == null) {
			throw new ConnectException("Could not connect to [" + destHost.toString() + "]: " + str);
		}
	}

	private static void connectToSocks4(Socket socket, HostInfo proxyHost, HostInfo destHost) throws ConnectException {
		// Builds the SOCKS4 CONNECT request: version 4, command 1, port in bytes 2-3 and IPv4 in
		// bytes 4-7. The last byte stays 0 and ends an empty user id.
		byte[] req = new byte[9];

		req[0] = 4;
		req[1] = 1;

		byte[] portBytes = portToBytes(destHost.getPort());
		req[2] = portBytes[0];
		req[3] = portBytes[1];

		byte[] ipBytes = ipToBytes(destHost.getIp());
		for (int i = 0; i < ipBytes.length; i++)
			req[i + 4] = ipBytes[i];

		try {
			socket.getOutputStream().write(req);

			byte[] resp = new byte[8];
			int len = socket.getInputStream().read(resp);
			// A granted reply is 8 bytes with a zero first byte and status 90. A single read that
			// returns fewer bytes also counts as a failure.
			if (len != 8 || resp[0] != 0 || resp[1] != 90) {
				throw new ConnectException("Failed to connect to Socks4 proxy server");
			}
		} catch (IOException e) {
			// Any I/O error is rethrown as a ConnectException that carries the original's text.
			throw new ConnectException(e.toString());
		}
	}

	private static void connectToSocks5(Socket socket, HostInfo proxyHost, HostInfo destHost) throws ConnectException {

		try {
			byte[] req = new byte[120];
			byte[] resp = new byte[100];
			int reqLen = 0, respLen = 0;

			req[0] = 5;

			// 需要进行代理认证
			if (proxyHost.needLogin()) {
				req[1] = 2; // 认证方法数
				req[2] = 2; // 用户名/密码认证

				// Writing 4 bytes sends the still-zero req[3] as a second method, so no-auth is
				// offered after method 2.
				socket.getOutputStream().write(req, 0, 4);
				respLen = socket.getInputStream().read(resp);

				// The proxy must choose method 2. If it picks no-auth, this counts as a failure.
				if (respLen != 2 || resp[1] != 2) {
					throw new ConnectException("Failed to connect to Socks5 proxy server");
				}

				byte[] tempBytes = proxyHost.getUsername().getBytes();

				// Sub-negotiation version 1 (RFC 1929), then length-prefixed username from index 2
				// and length-prefixed password; reqLen tracks the next free index, and both must
				// fit the 120-byte buffer.
				req[0] = 1;
				req[1] = (byte) tempBytes.length;
				reqLen = copyBytes(tempBytes, req, 2);

				tempBytes = proxyHost.getPassword().getBytes();

				req[reqLen] = (byte) tempBytes.length;
				reqLen = copyBytes(tempBytes, req, reqLen + 1);

				socket.getOutputStream().write(req, 0, reqLen);
				respLen = socket.getInputStream().read(resp);

				if (respLen != 2 || resp[1] != 0) {
					throw new ConnectException("Failed to connect to Socks5 proxy server");
				}
			} else {
				// Declares one method, with req[2] still 0, so only no-auth is offered.
				req[1] = 1;

				socket.getOutputStream().write(req, 0, 3);
				respLen = socket.getInputStream().read(resp);
				if (respLen != 2 || resp[1] != 0) {
					throw new ConnectException("Failed to connect to Socks5 proxy server");
				}
			}

			// Reuses the buffer for the CONNECT request: version 5, command 1, reserved 0 and
			// address type 1 (IPv4). The address goes in bytes 4-7 and the port in bytes 8-9, 10
			// bytes in all.
			req[0] = 5;
			req[1] = 1;
			req[2] = 0;
			req[3] = 1;
			copyBytes(ipToBytes(destHost.getIp()), req, 4);
			copyBytes(portToBytes(destHost.getPort()), req, 8);

			socket.getOutputStream().write(req, 0, 10);
			respLen = socket.getInputStream().read(resp);

			if (respLen != 10 || resp[1] != 0) {
				throw new ConnectException("Failed to connect to Socks5 proxy server");
			}
		} catch (IOException e) {
			throw new ConnectException(e.toString());
		}
	}

	private static byte[] portToBytes(int port) {
		byte[] result = new byte[2];
		byte low = 0;
		byte high = 0;

		// Big-endian order: port 8080 gives high 31 and low 144, since 31*256+144 = 8080. Values
		// above 65535 are not checked.
		high = (byte) (port / 256);
		low = (byte) (port % 256);

		result[0] = high;
		result[1] = low;

		return result;
	}

	private static byte[] ipToBytes(String ip) {
		byte[] result = null;
		char dot = '.';

		int b0 = 0, b1 = 0, b2 = 0, b3 = 0, p1 = 0, p2 = 0, p3 = 0;

		// Expects exactly four dotted decimal parts. A missing dot makes indexOf return -1, and
		// substring then throws; a non-number throws NumberFormatException. Parts over 127 keep
		// their bit pattern as negative bytes.
		p1 = ip.indexOf(dot);
		b0 = Integer.parseInt(ip.substring(0, p1));
		p1++;
		p2 = ip.indexOf(dot, p1);
		b1 = Integer.parseInt(ip.substring(p1, p2));
		p2++;
		p3 = ip.indexOf(dot, p2);
		b2 = Integer.parseInt(ip.substring(p2, p3));
		p3++;
		b3 = Integer.parseInt(ip.substring(p3));

		result = new byte[4];
		result[0] = (byte) b0;
		result[1] = (byte) b1;
		result[2] = (byte) b2;
		result[3] = (byte) b3;

		return result;
	}

	/**
	 * Returns the index just past the copied bytes, so 5 bytes at offset 2 returns 7. If dest is
	 * too short, it throws ArrayIndexOutOfBoundsException.
	 */
	private static int copyBytes(byte[] source, byte[] dest, int offset) {
		for (int i = 0; i < source.length; i++)
			dest[i + offset] = source[i];
		return offset + source.length;
	}

}
