package com.atlassian.manager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A static HTTP server on 127.0.0.1 serving the bytes put at each path, 404 elsewhere.
 */
public class HttpFixture implements AutoCloseable
{
	private final HttpServer server;
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	public HttpFixture() throws IOException
	{
		// Port 0 asks the system for any free port; host() reads back the one chosen.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] data = files.get(exchange.getRequestURI().getPath());
			// A length of -1 sends no body; a length of 0, used for /chunked/ paths, switches to
			// chunked transfer encoding.
			if (data == null)
				exchange.sendResponseHeaders(404, -1);
			else
			{
				// under /chunked/ without a Content-Length
				exchange.sendResponseHeaders(200, exchange.getRequestURI().getPath().startsWith("/chunked/") ? 0 : data.length);
				exchange.getResponseBody().write(data);
			}
			exchange.close();
		});
		server.start();
	}

	public void put(String path, byte[] data)
	{
		files.put(path, data);
	}

	public String host()
	{
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void close()
	{
		server.stop(0);
	}
}
