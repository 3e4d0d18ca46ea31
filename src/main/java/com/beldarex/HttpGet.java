package com.beldarex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class HttpGet {
	/**
	 * Each entry is { url, localFile }, in the order added.
	 */
	private List<String[]> items = new ArrayList<String[]>();

	// queue url to be saved as localFile
	public void addItem(String url, String localFile) {
		items.add(new String[] { url, localFile });
	}

	// true only when every queued item was saved; an item that fails leaves no file
	public boolean downLoadByList() {
		boolean b = true;
		for (String[] item : items) {
			File file = new File(item[1]);
			// A bad URL or a 404 fails here, before the target file is created.
			try (InputStream in = new URL(item[0]).openStream()) {
				try {
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					// Removes the partly written file so a failed item leaves nothing behind.
					file.delete();
					throw e;
				}
			} catch (IOException e) {
				// One failure does not stop the remaining items.
				b = false;
			}
		}
		return b;
	}
}
