package com.jh.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jh.exception.JHException;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class JHHttpClientTest {
	private HttpServer server;
	private final AtomicInteger hits = new AtomicInteger();
	/**
	 * failures and delay are read on the server's handler thread, hence volatile.
	 */
	private volatile int failures;
	private volatile long delay;
	private String url;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			// The first `failures` requests get a 500 with no body (length -1).
			if (hits.incrementAndGet() <= failures) {
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
				return;
			}
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				// If interrupted, the exchange is left without a reply.
				return;
			}
			byte[] reply = ("echo " + body).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Svc.svc/Op";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void failedAttemptsAreRetriedUpToTheRetryTimes() {
		failures = 1;
		JHHttpClient client = new JHHttpClient();
		client.setRetryTimes(1);
		assertEquals("echo {\"a\":1}", client.request(url, "{\"a\":1}"));
		// One failure plus one retry makes two hits.
		assertEquals(2, hits.get());

		hits.set(0);
		client.setRetryTimes(0);
		try {
			client.request(url, "");
			fail("a failed attempt without retries must throw");
		} catch (JHException expected) {
			// Zero retries means exactly one attempt before the error.
			assertEquals(1, hits.get());
		}
	}

	@Test
	public void aSlowAnswerTimesOut() {
		delay = 1000;
		JHHttpClient client = new JHHttpClient();
		client.setRetryTimes(0);
		client.setReadTimeout(200);
		try {
			client.request(url, "");
			fail("a reply slower than the read timeout must throw");
		} catch (JHException expected) {
			// A 1000 ms delay against a 200 ms read timeout must fail with the socket timeout as
			// the cause.
			assertTrue(expected.getCause() instanceof SocketTimeoutException);
		}
	}
}
