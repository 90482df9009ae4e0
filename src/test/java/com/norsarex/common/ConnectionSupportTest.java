/*
 * Tests ConnectionSupport.getValidSockObj for each proxy type, and HttpSupport's POST and response
 * reading, over real loopback sockets. withPeer runs a scripted peer on its own thread while the
 * client connects. Each peer checks the exact bytes it receives and writes the reply the client
 * expects.
 */
package com.norsarex.common;

import static org.junit.jupiter.api.Assertions.*;

import com.norsarex.HostInfo;
import com.norsarex.common.pool.SocketObject;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * A local ServerSocket plays the proxy's (or the web service's) part and checks what it receives.
 */
class ConnectionSupportTest {

	private static final HostInfo DEST = new HostInfo("127.0.0.1", 8080);

	interface Peer {
		void serve(Socket socket) throws Exception;
	}

	interface Client<T> {
		T call(int port) throws Exception;
	}

	private static <T> T withPeer(Peer peer, Client<T> client) throws Exception {
		// Port 0 lets the system pick a free port, which is passed to the client.
		try (ServerSocket server = new ServerSocket(0)) {
			CompletableFuture<Void> served = CompletableFuture.runAsync(() -> {
				try (Socket socket = server.accept()) {
					// A 3-second read timeout stops a peer from blocking the test while it waits
					// for bytes that never come.
					socket.setSoTimeout(3000);
					peer.serve(socket);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			try {
				return client.call(server.getLocalPort());
			} finally {
				// Waiting on the peer in finally rethrows its assertion failures, so they fail the
				// test; a peer error then replaces any exception from the client.
				served.get(5, TimeUnit.SECONDS);
			}
		}
	}

	private static SocketObject connectThrough(HostInfo.ConnectionType type, String user, Peer peer) throws Exception {
		return withPeer(peer, port -> {
			HostInfo proxy = new HostInfo("127.0.0.1", port);
			proxy.setType(type);
			proxy.setUsername(user);
			proxy.setPassword("pw");
			return ConnectionSupport.getValidSockObj(proxy, DEST, 3000);
		});
	}

	private static byte[] read(Socket socket, int len) throws Exception {
		byte[] bytes = new byte[len];
		// readFully blocks until exactly len bytes arrive and throws if the stream ends first.
		new DataInputStream(socket.getInputStream()).readFully(bytes);
		return bytes;
	}

	private static List<String> readHead(BufferedReader reader) throws Exception {
		List<String> lines = new ArrayList<>();
		// Stops at the blank line that ends an HTTP header.
		for (String line = reader.readLine(); !line.isEmpty(); line = reader.readLine()) {
			lines.add(line);
		}
		return lines;
	}

	private static Peer httpProxy(String status) {
		return socket -> {
			List<String> head = readHead(new BufferedReader(new InputStreamReader(socket.getInputStream())));
			assertEquals("CONNECT 127.0.0.1:8080 HTTP/1.1", head.get(0));
			// Credentials go as Basic auth with the Base64 of user:password, here me:pw.
			assertTrue(head.contains("Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString("me:pw".getBytes())), head.toString());
			socket.getOutputStream().write((status + "\r\nVia: test\r\n\r\n").getBytes());
		};
	}

	private static void socks5Connect(Socket socket) throws Exception {
		assertArrayEquals(new byte[] {5, 1, 0, 1, 127, 0, 0, 1, 31, -112}, read(socket, 10));
		// A SOCKS5 reply code of 0 means success; the bound address and port are left as zeros.
		socket.getOutputStream().write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
	}

	private static Peer socks5Auth(byte status) {
		return socket -> {
			// The client offers two methods, username/password (2) and none (0), and the peer
			// picks 2.
			assertArrayEquals(new byte[] {5, 2, 2, 0}, read(socket, 4));
			socket.getOutputStream().write(new byte[] {5, 2});
			// This is the username/password subnegotiation: version 1, then me and pw, each
			// prefixed with its length.
			assertArrayEquals(new byte[] {1, 2, 'm', 'e', 2, 'p', 'w'}, read(socket, 7));
			socket.getOutputStream().write(new byte[] {1, status});
			if (status == 0) {
				socks5Connect(socket);
			} else {
				// After a refused login the client must close without sending a connect request.
				assertEquals(-1, socket.getInputStream().read());
			}
		};
	}

	@Test
	void connectsThroughEachProxyType() throws Exception {
		List<SocketObject> objs = new ArrayList<>();
		objs.add(connectThrough(HostInfo.ConnectionType.HTTP, "me", httpProxy("HTTP/1.1 200 Connection established")));
		objs.add(connectThrough(HostInfo.ConnectionType.SOCKET4, null, socket -> {
			// This is a SOCKS4 CONNECT: version 4, command 1, port, IPv4 address, then an empty
			// user ID ended by 0. A 90 in the reply grants it.
			assertArrayEquals(new byte[] {4, 1, 31, -112, 127, 0, 0, 1, 0}, read(socket, 9));
			socket.getOutputStream().write(new byte[] {0, 90, 0, 0, 0, 0, 0, 0});
		}));
		objs.add(connectThrough(HostInfo.ConnectionType.SOCKET5, null, socket -> {
			// Without a username the client offers only the no-authentication method.
			assertArrayEquals(new byte[] {5, 1, 0}, read(socket, 3));
			socket.getOutputStream().write(new byte[] {5, 0});
			socks5Connect(socket);
		}));
		objs.add(connectThrough(HostInfo.ConnectionType.SOCKET5, "me", socks5Auth((byte) 0)));
		for (SocketObject obj : objs) {
			assertTrue(obj.getSocket().isConnected());
			obj.getSocket().close();
		}
	}

	@Test
	void refusingProxyGivesConnectException() {
		ConnectException http = assertThrows(ConnectException.class,
				() -> connectThrough(HostInfo.ConnectionType.HTTP, "me", httpProxy("HTTP/1.0 407 Proxy Authentication Required")));
		// The exception message ends with the proxy's status text.
		assertTrue(http.getMessage().endsWith("407 Proxy Authentication Required"), http.getMessage());
		assertThrows(ConnectException.class, () -> connectThrough(HostInfo.ConnectionType.SOCKET5, "me", socks5Auth((byte) 1)));
	}

	@Test
	void postsDirectlyAndReadsBodyByContentLength() throws Exception {
		String body = "<soap>短信 ping</soap>";
		// The body has non-ASCII text, so its UTF-8 byte count exceeds its char count and
		// Content-Length must use bytes.
		int length = body.getBytes(StandardCharsets.UTF_8).length;
		String answer = withPeer(socket -> {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			List<String> head = readHead(reader);
			assertEquals("POST /BackStageService.asmx HTTP/1.1", head.get(0));
			assertTrue(head.containsAll(Arrays.asList("Content-Length: " + length, "SOAPAction: run")), head.toString());
			char[] received = new char[body.length()];
			assertEquals(body.length(), reader.read(received));
			// Text is appended after the declared length, so the client must stop reading at
			// Content-Length.
			socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + length + "\r\n\r\n" + new String(received) + "more").getBytes(StandardCharsets.UTF_8));
		}, port -> {
			HostInfo host = new HostInfo("127.0.0.1", port);
			SocketObject obj = ConnectionSupport.getValidSockObj(host, host, 3000);
			obj.getSocket().getOutputStream().write(HttpSupport.getPostReq(host, host, "SOAPAction: run", body).getBytes(StandardCharsets.UTF_8));
			try (Socket socket = obj.getSocket()) {
				return HttpSupport.getRespContent(obj);
			}
		});
		assertEquals(body, answer);
	}
}
