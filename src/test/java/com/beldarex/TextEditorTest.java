/*
 * Drives the TextEditor panel by clicking its buttons directly and then checks the file on disk,
 * the text area, f1 and l2. JUnit builds a new test instance for each method, so the field
 * initializer gives every test a fresh panel.
 */
package com.beldarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextEditorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	TextEditor panel = new TextEditor();

	String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void createThenSaveWritesTheText() throws Exception {
		File file = new File(tmp.getRoot(), "notes.txt");
		panel.area.setText("first");
		panel.b3.doClick();
		panel.f1.setText(file.getPath());
		panel.b4.doClick();
		assertEquals("first", read(file));
		assertEquals(file.getPath(), panel.l2.getText());

		panel.area.setText("second");
		panel.b2.doClick();
		assertEquals("second", read(file));
	}

	@Test
	public void openReadsTheChosenFile() throws Exception {
		File file = tmp.newFile("open.txt");
		Files.write(file.toPath(), "from disk".getBytes());
		File[] chosen = { file };
		// The override selects chosen[0] and approves without showing a dialog; chosen is an array
		// so the anonymous class sees the later reassignment.
		panel.chooser = new JFileChooser() {
			@Override
			public int showOpenDialog(Component parent) {
				setSelectedFile(chosen[0]);
				return APPROVE_OPTION;
			}
		};
		panel.b1.doClick();
		assertEquals("from disk", panel.area.getText());
		assertEquals(file.getAbsolutePath(), panel.l2.getText());

		// a file that cannot be read leaves Save's target as it was
		chosen[0] = new File(tmp.getRoot(), "missing.txt");
		panel.b1.doClick();
		assertEquals("Open Failed", panel.f1.getText());
		// After the failed open, b2 still writes to open.txt, whose text stays "from disk", and
		// missing.txt is never created.
		panel.b2.doClick();
		assertEquals("from disk", read(file));
		assertFalse(chosen[0].exists());
	}

	@Test
	public void saveBeforeAnyFileIsNamedWritesNothing() {
		// The listing of the working directory is taken before and after, which proves that b2
		// wrote no file there.
		String[] before = new File(".").list();
		panel.area.setText("text");
		panel.b2.doClick();
		assertArrayEquals(before, new File(".").list());
		assertEquals("Save Failed", panel.f1.getText());
	}
}
