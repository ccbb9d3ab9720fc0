/*
 * Robolectric tests for FTTHttpDownloadManager against a local JDK HttpServer on a free loopback
 * port. Its handlers serve a plain body, a POST echo, a 404, a 302 to /data and a reply delayed
 * three seconds. Each download takes a handle from Init and sets its timeout, redirect choice and
 * optional POST data and header before StartDownload. The state must read in progress straight
 * away, and the test then polls until it changes. Results are read back by handle: state, body,
 * sizes, date, response code and error text.
 */
package com.lannotro.dls3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lannotro.ftt.FTTHttpDownloadManager;
import com.lannotro.ftt.FTTHttpDownloadManager.EHttpDownloadState;
import com.lannotro.ftt.FTTMainActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest
{
	HttpServer mServer;
	String mBase;
	FTTHttpDownloadManager mDownloads;

	/**
	 * Sends the status with the body's length as the response length, then closes the body stream
	 * to end the exchange. In this JDK API a length of 0 selects chunked encoding, which is what
	 * the empty 302 reply gets.
	 */
	static void reply(HttpExchange exchange, int code, byte[] body) throws java.io.IOException
	{
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back from getAddress to build
		// mBase. A backlog of 0 uses the system default.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/data", e -> reply(e, 200, "hello world".getBytes("UTF-8")));
		// The echo reply joins the method, the X-Game header and the raw body with spaces, so a
		// POST of score=12 with header dls reads POST dls score=12.
		mServer.createContext("/echo", e -> reply(e, 200, (e.getRequestMethod() + " " + e.getRequestHeaders().getFirst("X-Game") + " "
				+ new String(e.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8")));
		mServer.createContext("/missing", e -> reply(e, 404, "not here".getBytes("UTF-8")));
		mServer.createContext("/moved", e -> {
			e.getResponseHeaders().add("Location", "/data");
			reply(e, 302, new byte[0]);
		});
		mServer.createContext("/slow", e -> {
			try
			{
				// Three seconds is longer than the one-second timeout used against this path.
				Thread.sleep(3000);
			}
			catch (InterruptedException ignored)
			{
			}
			reply(e, 200, new byte[1]);
		});
		mServer.start();
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
		GameHost.start();
		mDownloads = (FTTHttpDownloadManager) FTTMainActivity.GetHttpDownloadManager();
	}

	@After
	public void tearDown()
	{
		mServer.stop(0);
	}

	/**
	 * Returns the handle once the state has left in progress. POST data always goes out with the
	 * X-Game header, so /echo can show both.
	 */
	int download(String url, int timeoutSeconds, boolean followRedirects, String post)
	{
		int handle = mDownloads.Init();
		mDownloads.SetTimeout(handle, timeoutSeconds);
		mDownloads.SetFollowRedirects(handle, followRedirects);
		if (post != null)
		{
			mDownloads.SetPostData(handle, post);
			mDownloads.SetRequestProperty(handle, "X-Game", "dls");
		}
		mDownloads.StartDownload(handle, url);
		assertEquals(EHttpDownloadState.EHTTP_DOWNLOAD_STATE_IN_PROGRESS.getValue(), mDownloads.GetState(handle));
		GameHost.await(() -> mDownloads.GetState(handle) != EHttpDownloadState.EHTTP_DOWNLOAD_STATE_IN_PROGRESS.getValue());
		return handle;
	}

	@Test
	public void getAndPostSucceedWithBodyDateAndSize() throws Exception
	{
		int get = download(mBase + "/data", 5, false, null);
		assertEquals(EHttpDownloadState.EHTTP_DOWNLOAD_STATE_SUCCESS.getValue(), mDownloads.GetState(get));
		assertEquals("hello world", new String(mDownloads.GetData(get), "UTF-8"));
		assertEquals(11, mDownloads.GetDataSize(get));
		// Both the expected size and the received size are 11, the byte length of hello world.
		assertEquals(11, mDownloads.GetExpectedDataSize(get));
		assertNotNull(mDownloads.GetDate(get));
		assertEquals(200, mDownloads.GetResponseCode(get));

		int post = download(mBase + "/echo", 5, false, "score=12");
		assertEquals("POST dls score=12", new String(mDownloads.GetData(post), "UTF-8"));

		// With redirects followed, /moved ends with the /data body.
		int redirected = download(mBase + "/moved", 5, true, null);
		assertEquals("hello world", new String(mDownloads.GetData(redirected), "UTF-8"));
	}

	@Test
	public void errorsEndInHttpErrorOrFail() throws Exception
	{
		int missing = download(mBase + "/missing", 5, false, null);
		assertEquals(EHttpDownloadState.EHTTP_DOWNLOAD_STATE_HTTP_ERROR.getValue(), mDownloads.GetState(missing));
		assertEquals(404, mDownloads.GetResponseCode(missing));
		// The error text joins the response code and the server's reply body.
		assertEquals("mResponseCode=404 errorString=not here", mDownloads.GetError(missing));

		// Without following redirects, the 302 ends as an HTTP error, not a success.
		int unfollowed = download(mBase + "/moved", 5, false, null);
		assertEquals(EHttpDownloadState.EHTTP_DOWNLOAD_STATE_HTTP_ERROR.getValue(), mDownloads.GetState(unfollowed));

		// A socket is bound to a free port and closed straight away, which leaves a port that
		// refuses connections.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")))
		{
			closedPort = socket.getLocalPort();
		}
		int refused = download("http://127.0.0.1:" + closedPort + "/data", 5, false, null);
		assertEquals(EHttpDownloadState.EHTTP_DOWNLOAD_STATE_FAIL.getValue(), mDownloads.GetState(refused));
		assertTrue(mDownloads.GetError(refused).startsWith("Download Thread Exception:"));

		// A one-second timeout against the three-second handler ends in FAIL with the Thread
		// Timeout message, not with a response.
		int slow = download(mBase + "/slow", 1, false, null);
		assertEquals(EHttpDownloadState.EHTTP_DOWNLOAD_STATE_FAIL.getValue(), mDownloads.GetState(slow));
		assertEquals("Thread Timeout", mDownloads.GetError(slow));
	}
}
