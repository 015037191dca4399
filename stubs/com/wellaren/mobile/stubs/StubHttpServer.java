// Stand-in support: a tiny HTTP/1.1 responder on a local ServerSocket, the base of the Google Reader stand-in servers.
// It accepts origin-form and proxy (absolute-form) request targets, so the app's own URLs reach it via http.proxyHost/http.proxyPort.
// Given a TLS context, it serves https instead: it opens the tunnels that https.proxyHost/https.proxyPort clients ask for with
// CONNECT, speaks TLS inside them with that context's key, and refuses plain requests.
package com.wellaren.mobile.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public abstract class StubHttpServer {
	private ServerSocket serverSocket;
	private Thread thread;
	private SSLContext tls;

	public static final class Response {
		public final int status;
		public final String contentType;
		public final String body;

		public Response(int status, String contentType, String body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	// Answers one request; query parameters are decoded, header names are lower case
	protected abstract Response handle(String method, String path, Map<String, String> query, Map<String, String> headers);

	// Listens on 127.0.0.1 at the port (0 = any free port); returns the port
	public synchronized int start(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		thread = new Thread(new Runnable() {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						Socket socket = serverSocket.accept();
						try {
							serve(socket);
						} finally {
							socket.close();
						}
					} catch (IOException ex) {
						// closed or broken connection
					}
				}
			}
		}, getClass().getSimpleName());
		thread.setDaemon(true);
		thread.start();
		return serverSocket.getLocalPort();
	}

	public synchronized void useTls(SSLContext context) {
		tls = context;
	}

	public synchronized void stop() throws IOException {
		if (serverSocket != null) {
			serverSocket.close();
		}
	}

	private void serve(Socket socket) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
		String requestLine = reader.readLine();
		if (requestLine == null) {
			return;
		}
		Map<String, String> headers = new HashMap<String, String>();
		String line;
		while ((line = reader.readLine()) != null && line.length() > 0) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
			}
		}
		String[] parts = requestLine.split(" ");
		if (tls != null && parts[0].equals("CONNECT")) {
			socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
			SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), false);
			secure.setUseClientMode(false);
			serve(secure);
			return;
		}
		Response response;
		try {
			URI uri = new URI(parts.length > 1 ? parts[1] : "/");
			Map<String, String> query = new HashMap<String, String>();
			if (uri.getRawQuery() != null) {
				for (String pair : uri.getRawQuery().split("&")) {
					int eq = pair.indexOf('=');
					String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
					query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			response = tls != null && !(socket instanceof SSLSocket) ? new Response(403, "text/plain", "HTTPS required")
					: handle(parts[0], uri.getRawPath(), query, headers);
		} catch (Exception ex) {
			response = new Response(500, "text/plain", String.valueOf(ex));
		}
		if (response == null) {
			response = new Response(404, "text/plain", "Not found");
		}
		byte[] body = response.body.getBytes("UTF-8");
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 " + response.status + " " + (response.status == 200 ? "OK" : "Status") + "\r\n"
				+ "Content-Type: " + response.contentType + "; charset=UTF-8\r\n" + "Content-Length: " + body.length + "\r\n"
				+ "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(body);
		out.flush();
	}
}
