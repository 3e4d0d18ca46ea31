/*
 * Tests the browse page's static entry points against a small site built in a temporary folder.
 * The setup creates uploadfile with image, flash, media and 2024/jan sub-folders, puts a.png and
 * b.txt inside it, and puts secret.png one level above it. Each test mocks a request and calls
 * Browse.InitParam first, where an empty string means the request was accepted, and then reads
 * GetFolderList or GetFileList, which rely on that earlier call. getRealPath maps every web path
 * under the temp root, so the style's "uploadfile/" resolves to the folder made here.
 */
package com.beldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BrowseTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File upload;

	@Before
	public void makeSite() throws Exception {
		upload = tmp.newFolder("uploadfile");
		for (String dir : new String[] { "image", "flash", "media", "2024/jan" }) {
			new File(upload, dir).mkdirs();
		}
		Files.write(new File(upload, "a.png").toPath(), new byte[] { 1 });
		Files.write(new File(upload, "b.txt").toPath(), new byte[] { 2 });
		// secret.png lies beside uploadfile, outside it, so the traversal test can check that it
		// never shows up.
		Files.write(tmp.newFile("secret.png").toPath(), new byte[] { 3 });
	}

	// the request as the browse page receives it, with the web root in the temp folder
	HttpServletRequest request(String type, String style, String dir) {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getParameter("type")).thenReturn(type);
		when(request.getParameter("style")).thenReturn(style);
		when(request.getParameter("cusdir")).thenReturn("");
		when(request.getParameter("returnflag")).thenReturn("r");
		when(request.getParameter("foldertype")).thenReturn("upload");
		when(request.getParameter("dir")).thenReturn(dir);
		// For example "uploadfile/" becomes <tmp>/uploadfile; the answer is computed per call from
		// the argument.
		when(request.getRealPath(anyString()))
				.thenAnswer(call -> new File(tmp.getRoot(), call.getArgument(0)).getPath());
		return request;
	}

	@Test
	public void listsTheFolderTree() {
		assertEquals("", Browse.InitParam(request("image", "blue", "")));
		String list = Browse.GetFolderList();
		// Each folder is written as a JavaScript array that starts with its name; the next value
		// follows nesting, 1 for "2024" and 2 for "jan" inside it.
		assertTrue(list.contains("new Array(\"2024\",1,"));
		assertTrue(list.contains("new Array(\"jan\",2,1)"));
		assertTrue(list.contains("new Array(\"image\",1,"));
		// With type image, the flash and media folders are left out of the tree.
		assertFalse(list.contains("flash"));
		assertFalse(list.contains("media"));
	}

	@Test
	public void listsTheFilesWithSizeAndTime() {
		HttpServletRequest request = request("image", "blue", "");
		assertEquals("", Browse.InitParam(request));
		String list = Browse.GetFileList(request);
		// The one-byte a.png is listed with size "0.0" and a yyyy-MM-dd HH:mm:ss time, and the
		// script ends by passing returnflag "r", foldertype "upload" and the empty dir.
		assertTrue(list, list.matches(".*arr\\[0\\]=new Array\\(\"a\\.png\", \"0\\.0\",\""
				+ "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\"\\);parent\\.setFileList\\('r', 'upload', '', arr\\);"));

		// a sub-folder, its name kept inside the script's string
		new File(upload, "x'y").mkdir();
		request = request("image", "blue", "x'y");
		Browse.InitParam(request);
		// The quote in x'y comes back escaped with a backslash, so the script's single-quoted
		// string stays intact.
		assertTrue(Browse.GetFileList(request).endsWith("parent.setFileList('r', 'upload', 'x\\'y', arr);"));
	}

	@Test
	public void extensionRules() {
		HttpServletRequest request = request("image", "blue", "");
		Browse.InitParam(request);
		// txt is outside the image extensions in the blue style, so b.txt is hidden.
		assertFalse(Browse.GetFileList(request).contains("b.txt"));

		// type FILE allows every extension
		request = request("file", "blue", "");
		Browse.InitParam(request);
		assertTrue(Browse.GetFileList(request).contains("b.txt"));
	}

	@Test
	public void dirCannotLeaveTheFolder() throws Exception {
		// One path climbs out directly and the other climbs out through 2024, so both checks are
		// needed.
		for (String dir : new String[] { "../", "2024/../.." }) {
			HttpServletRequest request = request("image", "blue", dir);
			Browse.InitParam(request);
			assertFalse(dir, Browse.GetFileList(request).contains("secret.png"));
		}

		// nor can a custom sub-folder
		Files.write(new File(tmp.newFolder("OUT"), "out.png").toPath(), new byte[] { 4 });
		HttpServletRequest request = request("image", "blue", "");
		// Stubbing again after request() overrides its empty cusdir for this mock only.
		when(request.getParameter("cusdir")).thenReturn("2024/../../OUT");
		Browse.InitParam(request);
		assertFalse(Browse.GetFileList(request).contains("out.png"));
	}

	@Test
	public void unknownStyleGivesTheErrorPage() {
		// "red" is not a name in Config.aStyle.
		assertTrue(Browse.InitParam(request("image", "red", "")).contains("alert('Invalid Style.')"));
	}
}
