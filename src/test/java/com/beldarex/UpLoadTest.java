package com.beldarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class UpLoadTest {
	static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	HttpServer server;
	String site;

	@Before
	public void startSite() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/img/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().endsWith("/a.png");
			exchange.sendResponseHeaders(found ? 200 : 404, found ? PNG.length : -1);
			if (found) {
				exchange.getResponseBody().write(PNG);
			}
			exchange.close();
		});
		server.start();
		site = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/";
	}

	@After
	public void stopSite() {
		server.stop(0);
	}

	@Test
	public void remoteUploadSavesTheServedBytes() throws Exception {
		File saved = new File(tmp.getRoot(), "a.png");
		assertTrue(UpLoad.remoteUpload(100, site + "a.png", null, saved.getPath()));
		assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));

		File missing = new File(tmp.getRoot(), "none.png");
		assertFalse(UpLoad.remoteUpload(100, site + "none.png", null, missing.getPath()));
		assertFalse(missing.exists());
	}
}
