/*
 * Runs HttpRequester and CampaignListClient under Robolectric against a JDK HttpServer on a
 * loopback port. The server records each request's method, URI, Content-Type and body in received,
 * waits delayMs and replies with answer. Listener records which callbacks ran and on what thread.
 * await pumps the main looper until a list fills, because answers are delivered there. requestPage
 * sends the same page twice so the loading guard can be checked.
 */
package com.igaworks.adpopcorn.cores.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.igaworks.adpopcorn.cores.PreferenceStore;
import com.igaworks.adpopcorn.interfaces.RequestListener;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * HttpRequester and CampaignListClient against a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	/**
	 * A successful page with one campaign, which the client should parse and store under its page
	 * index.
	 */
	private static final String PAGE = "{\"Result\":true,\"Campaigns\":[{\"Key\":\"k1\",\"Title\":\"Play\"}]}";

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * volatile because the server's pool threads read these while the test thread sets them.
	 */
	private volatile String answer = "ok";
	private volatile long delayMs;
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which url reads back from the server address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
			try {
				Thread.sleep(delayMs);
			} catch (InterruptedException e) {
				return;
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpServer there is no body, which is how an empty answer is
			// sent; 0 would mean a chunked body.
			exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static void await(List<?> answers) throws InterruptedException {
		// Gives up after 1000 rounds of 10 ms, about ten seconds, so a lost callback fails the
		// assertions instead of hanging.
		for (int i = 0; i < 1000 && answers.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static class Listener implements RequestListener {
		final List<String> calls = new ArrayList<String>();
		final List<HttpResult> results = new ArrayList<HttpResult>();
		Thread thread;

		@Override
		public void onBlockedCid() {
			calls.add("blocked");
		}

		@Override
		public void onResult(HttpResult result) {
			calls.add("result");
			results.add(result);
			thread = Thread.currentThread();
		}
	}

	private Listener send(int type, String path, String query) throws InterruptedException {
		Listener listener = new Listener();
		new HttpRequester(context).sendRequest(type, url(path), query, listener);
		await(listener.results);
		return listener;
	}

	@Test
	public void getFetchesUrlAndQueryAndAnswersOnTheMainThread() throws Exception {
		Listener listener = send(0, "/list", "?page=1");
		// GET joins url and query, sends no body and no Content-Type, and the missing header
		// prints as null.
		assertEquals(Arrays.asList("GET /list?page=1 null "), received);
		assertEquals("ok", listener.results.get(0).getResponse());
		assertFalse(listener.results.get(0).isTimedOut());
		assertSame(Looper.getMainLooper().getThread(), listener.thread);
		assertEquals(Arrays.asList("result"), listener.calls);
	}

	@Test
	public void blockedCidIsCalledBeforeTheResult() throws Exception {
		answer = "-1";
		// Request type 3 with a body of -1 calls onBlockedCid and then onResult.
		assertEquals(Arrays.asList("blocked", "result"), send(3, "/list", "").calls);
	}

	@Test
	public void aSlowServerGivesATimedOutResultWithAnEmptyBody() throws Exception {
		// The 4 second delay makes the request time out, and the result then carries an empty body
		// rather than null.
		delayMs = 4000;
		HttpResult result = send(5, "/slow", "").results.get(0);
		assertTrue(result.isTimedOut());
		assertEquals("", result.getResponse());
	}

	@Test
	public void postsSendTheBodyAndTheForm() throws Exception {
		// Type 2 posts the text as plain UTF-8, keeping the non-ASCII character, and type 12 sends
		// the pairs as a form.
		assertTrue(send(2, "/post", "{\"name\":\"姫\"}").results.get(0).isSucceeded());
		assertTrue(send(12, "/form", "user=kim&score=10").results.get(0).isSucceeded());
		assertEquals(Arrays.asList("POST /post text/plain; charset=UTF-8 {\"name\":\"姫\"}",
			"POST /form application/x-www-form-urlencoded; charset=UTF-8 user=kim&score=10"), received);
	}

	@Test
	public void aResultWithNoListenerIsDropped() throws Exception {
		// With a null listener the result must be dropped without throwing on the main looper;
		// await waits on received because there is no listener to record it.
		new HttpRequester(context).sendRequest(0, url("/list"), "", null);
		await(received);
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void contextRequestAnswersWithTheAndroidId() throws Exception {
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "3f1c0a2b9e8d7c65");
		// Type 7 needs no url or query and reaches no server, as received stays empty.
		HttpResult result = send(7, null, null).results.get(0);
		assertEquals("3f1c0a2b9e8d7c65", result.getResponse());
		assertTrue(result.isSucceeded());
		assertTrue(received.isEmpty());
	}

	private List<Integer> requestPage(int pageIndex) throws InterruptedException {
		List<Integer> codes = new ArrayList<Integer>();
		// codes::add serves as the ResponseCallback and collects each reported code.
		CampaignListClient client = new CampaignListClient(context, pageIndex, codes::add);
		client.request(url("/campaigns"), "?page=" + pageIndex);
		// Sent again at once; the loading guard stops it, so only one code and one server request
		// are expected.
		client.request(url("/campaigns"), "?page=" + pageIndex);
		await(codes);
		return codes;
	}

	@Test
	public void aPageIsRequestedParsedAndStored() throws Exception {
		answer = PAGE;
		// Code 0 for success, and the page's single campaign is stored under index 4.
		assertEquals(Arrays.asList(0), requestPage(4));
		assertEquals(1, received.size());
		assertEquals(1, PreferenceStore.getInstance(context).getCampaigns(4).size());
	}

	@Test
	public void callbackCodes() throws Exception {
		// While the network is up, a body that is not JSON and an empty body both report 3; each
		// requestPage makes a new client, so the loading flag starts clear.
		answer = "not json";
		assertEquals(Arrays.asList(3), requestPage(1));
		answer = "";
		assertEquals(Arrays.asList(3), requestPage(1));

		// With no active network the code is 1, whatever the body holds.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(Arrays.asList(1), requestPage(1));
		answer = "not json";
		assertEquals(Arrays.asList(1), requestPage(1));
	}

	@Test
	public void aTimedOutPageReportsTwo() throws Exception {
		delayMs = 4000;
		// A timed-out request, whose body is empty, reports 2 rather than 3.
		assertEquals(Arrays.asList(2), requestPage(2));
	}
}
