/*
 * A local HTTP server stands in for the app's server: the JVM's http proxy properties send every
 * request to it whatever host the app names, and it records each request and answers a JSON object
 * for web_cloudvar.php and 1 for anything else. The tests check that the version report goes out
 * once and is remembered only after an answer, that nothing is stored when the server is
 * unreachable, and that cloud variables are fetched once and give "" for a missing name.
 */
package com.telvito.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The maker's server, played by a small local server that the app reaches through the JVM's proxy settings.
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Server threads add requests while the test thread reads them, so the list must tolerate
	 * concurrent use.
	 */
	List<String> asked = new CopyOnWriteArrayList<String>();
	HttpServer server;

	@Before
	public void Serve() throws Exception
	{
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// Port 0 lets the system pick a free port, read back for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Requests through a proxy carry the absolute url, so the recorded string is the full
			// address the app asked for.
			asked.add(exchange.getRequestURI().toString());
			byte[] body = (exchange.getRequestURI().getPath().equals("/web_cloudvar.php")
					? "{\"Weibo_Msg_Tencent\":\"来玩成语\"}" : "1").getBytes(StandardCharsets.UTF_8);
			// The length is known up front, so it is sent as a fixed content length.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		// The proxy properties apply to every later HttpURLConnection in this JVM, so each test
		// must clear them again.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	@After
	public void Stop()
	{
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void aNewVersionIsReportedOnceTheServerAnswered() throws Exception
	{
		new Page(null);
		// The version is stored only once the server has answered, so waiting for it also waits
		// for the request.
		assertTrue(Page.Await(() -> app.getSharedPreferences("AppInfo", Context.MODE_PRIVATE).contains("bundleVer")));
		assertEquals("1.0", app.getSharedPreferences("AppInfo", Context.MODE_PRIVATE).getString("bundleVer", ""));
		// The query carries the device info: the version name, the channel id from the resources
		// and the device id set in Serve.
		assertEquals("http://applog.example/web_uploadinfo.php?Platform=ANDROID&BundleId=com.lo.chengyugame"
				+ "&BundleVer=1.0&ChannelId=100&DevId=0123456789abcdef", asked.get(0));

		new Page(null);
		Page.Await(() -> false);
		// The second start finds the version stored and sends no second report.
		assertEquals(1, asked.size());
	}

	@Test
	public void withNoServerNothingIsKept() throws Exception
	{
		// With the server stopped the proxy refuses the connection, the fetch returns "" and the
		// failure is logged as RetCode = 0.
		server.stop(0);
		new Page(null);
		assertTrue(Page.Await(() -> Page.Logged("ZRD", "RetCode = 0")));
		assertFalse(app.getSharedPreferences("AppInfo", Context.MODE_PRIVATE).contains("bundleVer"));
	}

	@Test
	public void cloudVariablesAreFetchedOnceWithTheirDefaultWhenAbsent() throws Exception
	{
		Page page = new Page(null);
		String url = "http://applog.example/web_cloudvar.php?Platform=ANDROID&BundleID=com.lo.chengyugame&BundleVer=10000101";
		// The first fetch fails, yet the page is still answered, with the default "".
		server.stop(0);
		page.Click("callapp://CloudVar?name=Weibo_Msg_Tencent");
		String down = "javascript:g_callApp.onCloudVar(\"Weibo_Msg_Tencent\",\"\");g_callApp.onReturn();";
		assertTrue(Page.Await(() -> down.equals(page.Loaded())));

		// A fresh server on a new port, with the proxy pointed at it.
		Serve();
		page.Click("callapp://CloudVar?name=Weibo_Msg_Tencent");
		String value = "javascript:g_callApp.onCloudVar(\"Weibo_Msg_Tencent\",\"来玩成语\");g_callApp.onReturn();";
		assertTrue(Page.Await(() -> value.equals(page.Loaded())));
		// After the earlier failure the variables were fetched again.
		assertTrue(asked.contains(url));

		page.Click("callapp://CloudVar?name=Prompt_BuyBusiness");
		String absent = "javascript:g_callApp.onCloudVar(\"Prompt_BuyBusiness\",\"\");g_callApp.onReturn();";
		assertTrue(Page.Await(() -> absent.equals(page.Loaded())));
		// Once a fetch has succeeded, a second name is answered without asking the server.
		assertEquals(1, asked.stream().filter(url::equals).count());
	}
}
