/*
 * Tests the remote-file handling of the upload page against a local HTTP server started for each
 * test. The server gives fixed bytes for three paths under /img, answers 404 for anything else and
 * records every requested path in fetched. Each test mocks a request of type remote, maps
 * getRealPath onto the temp folder and calls UpLoad.InitUpload before anything that reads UpLoad's
 * static fields. replace then creates the upload folder and rewrites the HTML using the style's
 * allowed extensions and size limit. Results are read from those static fields, from the returned
 * HTML and from the files under uploadfile.
 */
package com.beldarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class UpLoadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	HttpServer server;
	String site;
	Map<String, byte[]> served = new HashMap<String, byte[]>();
	List<String> fetched = new ArrayList<String>();

	@Before
	public void startSite() throws Exception {
		served.put("/img/a.png", new byte[] { (byte) 0x89, 'P', 'N', 'G', 1 });
		served.put("/img/b.gif", new byte[] { 'G', 'I', 'F', 2 });
		served.put("/img/c.exe", new byte[] { 'M', 'Z' });
		// Port 0 lets the system choose a free port, and site is built afterwards from the port
		// that was actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			fetched.add(path);
			byte[] body = served.get(path);
			// A length of -1 tells HttpServer to send no body, which the 404 case needs.
			exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		site = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopSite() {
		// stop(0) closes the server at once, so the port is released between tests.
		server.stop(0);
	}

	// the request as the upload page receives it, with the web root in the temp folder
	HttpServletRequest request(String style) {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getParameter("type")).thenReturn("remote");
		when(request.getParameter("style")).thenReturn(style);
		when(request.getRequestURI()).thenReturn("/jsp/upload.jsp");
		when(request.getServerName()).thenReturn("example.org");
		when(request.getRemoteHost()).thenReturn("client.example.net");
		when(request.getServerPort()).thenReturn(8080);
		when(request.getRealPath(anyString()))
				.thenAnswer(call -> new File(tmp.getRoot(), call.getArgument(0)).getPath());
		return request;
	}

	String replace(HttpServletRequest request, String html) {
		assertEquals("", UpLoad.InitUpload(request));
		UpLoad.mkFolder(UpLoad.sUploadDir);
		return UpLoad.ReplaceRemoteUrl(html, UpLoad.sAllowExt, (int) UpLoad.nAllowSize);
	}

	@Test
	public void savesRemoteFilesAndRewritesTheirLinks() throws Exception {
		String a = site + "/img/a.png", b = site + "/img/b.gif", missing = site + "/img/none.png";
		String html = replace(request("blue"), "<img src=\"" + a + "\"> <img src=\"" + b + "\"> <img src=\"" + a
				+ "\"> <img src=\"" + missing + "\">");

		// The two saved names show that the repeated link to a.png is stored only once, under 32
		// hex characters plus the original extension.
		String[] saved = UpLoad.sSaveFileName.split("\\|");
		assertEquals(2, saved.length);
		assertTrue(saved[0].matches("[0-9a-f]{32}\\.png") && saved[1].matches("[0-9a-f]{32}\\.gif"));
		assertEquals("a.png|b.gif", UpLoad.sOriginalFileName);
		// The three lists are joined with "|" in order of first appearance, and each path is the
		// content path "/uploadfile/" plus the saved name.
		assertEquals("/uploadfile/" + saved[0] + "|/uploadfile/" + saved[1], UpLoad.sPathFileName);
		// Both links to a.png point at the same saved file, and the 404 link is left as it was.
		assertEquals("<img src=\"/uploadfile/" + saved[0] + "\"> <img src=\"/uploadfile/" + saved[1]
				+ "\"> <img src=\"/uploadfile/" + saved[0] + "\"> <img src=\"" + missing + "\">", html);

		File folder = new File(tmp.getRoot(), "uploadfile");
		assertEquals(2, folder.list().length);
		assertArrayEquals(served.get("/img/a.png"), Files.readAllBytes(new File(folder, saved[0]).toPath()));
		assertArrayEquals(served.get("/img/b.gif"), Files.readAllBytes(new File(folder, saved[1]).toPath()));
		// One request for a.png despite two links shows that duplicates are fetched only once.
		assertEquals(1, fetched.stream().filter("/img/a.png"::equals).count());

		// the next request starts its lists afresh
		replace(request("blue"), "<img src=\"" + b + "\">");
		// The value holds only b.gif, so the lists from the previous call are not carried over.
		assertEquals("b.gif", UpLoad.sOriginalFileName);
	}

	@Test
	public void filesOutsideTheRulesAreNotKept() {
		// a disallowed extension is not even fetched
		String html = "<a href=\"" + site + "/img/c.exe\">x</a>";
		assertEquals(html, replace(request("blue"), html));
		// exe is not among the style's remote extensions, so the server records no request at all.
		assertTrue(fetched.isEmpty());

		// a file over the style's size limit (100 KB) is fetched but not kept
		served.put("/img/big.png", new byte[100 * 1024 + 1]);
		html = "<img src=\"" + site + "/img/big.png\">";
		assertEquals(html, replace(request("blue"), html));
		// The oversized download leaves no file behind in the folder.
		assertEquals(0, new File(tmp.getRoot(), "uploadfile").list().length);
	}

	@Test
	public void unknownStyleGivesTheErrorPage() {
		assertTrue(UpLoad.InitUpload(request("red")).contains("parent.UploadError('style')"));
	}

	@Test
	public void domainModeNamesTheServer() {
		String[] blue = Config.aStyle;
		// The separator is escaped because | means alternation in a regular expression.
		String[] fields = blue[0].split("\\|\\|\\|");
		fields[0] = "domain";
		// Field 19 is the base-url mode; the copied style is renamed "domain" so that it can sit
		// beside blue.
		fields[19] = "2";
		Config.aStyle = new String[] { blue[0], String.join("|||", fields) };
		try {
			HttpServletRequest request = request("domain");
			when(request.getScheme()).thenReturn("https");
			assertEquals("", UpLoad.InitUpload(request));
			// In mode 2 the content path starts with the request's scheme, server name and port.
			assertTrue(UpLoad.sContentPath, UpLoad.sContentPath.startsWith("https://example.org:8080/"));
		} finally {
			// aStyle is static and shared, so blue is restored even if an assertion fails.
			Config.aStyle = blue;
		}
	}

	@Test
	public void remoteUploadSavesTheServedBytes() throws Exception {
		File saved = new File(tmp.getRoot(), "a.png");
		// With a limit of 100 and null as the third argument, the download succeeds and the file
		// holds exactly the served bytes.
		assertTrue(UpLoad.remoteUpload(100, site + "/img/a.png", null, saved.getPath()));
		assertArrayEquals(served.get("/img/a.png"), Files.readAllBytes(saved.toPath()));

		File missing = new File(tmp.getRoot(), "none.png");
		assertFalse(UpLoad.remoteUpload(100, site + "/img/none.png", null, missing.getPath()));
		// A 404 returns false and leaves no file behind.
		assertFalse(missing.exists());
	}
}
