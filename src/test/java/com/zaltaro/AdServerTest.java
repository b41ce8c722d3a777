/*
 * Base class for the Robolectric tests. Before each test it starts an HTTP server on the loopback
 * address and records every request URI, query included, in hits. Each path is answered from the
 * answers map first, then from the file under stubs/ad-server, and otherwise with a 404 and an
 * empty body. After each test the server stops and both collections are cleared. waitFor
 * alternates between running the main looper and sleeping, so background threads and the runnables
 * they post both make progress.
 */
package com.zaltaro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/** The tests' base: serves stubs/ad-server on the port of base_url, and keeps each hit. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdServerTest {
	/**
	 * A Vector, because server threads add to it while the test thread reads it.
	 */
	protected static final List<String> hits = new Vector<String>();
	// answers that stand for a file's, by path
	protected static final Map<String, String> answers = new HashMap<String, String>();
	private static HttpServer server;

	@Before
	public void startServer() throws IOException {
		// A backlog of 0 uses the system default. Tests call startServer and stopServer directly
		// to cut off the server and bring it back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			hits.add(exchange.getRequestURI().toString());
			File file = new File("stubs/ad-server" + path);
			byte[] body = answers.containsKey(path) ? answers.get(path).getBytes()
					: file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
		hits.clear();
		answers.clear();
	}

	protected static boolean hit(String text) {
		// Matches any part of the recorded URI, so a query fragment such as "id=86&" is enough.
		return hits.stream().anyMatch(h -> h.contains(text));
	}

	/** Runs the main looper and its clock until the condition holds, five seconds at most. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			// idleFor also moves the looper's clock forward by 20 ms, so delayed posts fire as
			// well.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// Fails the test if the condition still does not hold when time runs out.
		assertTrue(condition.getAsBoolean());
	}
}
