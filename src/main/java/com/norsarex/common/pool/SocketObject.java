package com.norsarex.common.pool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A connected socket and the one reader over its input, so buffered data is not lost between
 * reads.
 */
public class SocketObject {
	private final Socket socket;
	private final BufferedReader reader;

	public SocketObject(Socket socket) throws IOException {
		this.socket = socket;
		this.reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
	}

	public Socket getSocket() {
		return socket;
	}

	public BufferedReader getReader() {
		return reader;
	}
}
