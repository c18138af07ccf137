/*
 * Checks the add-missing-files run end to end on a real on-disk store. Six files are checked into
 * two Document objects from a temporary input folder, five stored copies are then deleted, and the
 * manager, given the shipped properties and a temporary template folder, recreates them. The
 * templates folder holds default.txt at its root and two pdf templates in a pdf sub-folder; the
 * assertions read each stored path back through MQL.
 */
package com.valrevex.drv6tools.tools.addMissingFilesToStore;

import static com.valrevex.testsupport.EnoviaStore.mql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.valrevex.testsupport.EnoviaStore;

import matrix.db.Context;

/**
 * The add-missing-files tool (drMain runs drMissingFilesManager.performCopyOperation with the settings of
 * tools/addMissingFilesToStore/addMissingFiles.properties): every file the store lists but lacks on disk gets a copy
 * of a template of its extension, in turn, else the default template.
 */
public class drMissingFilesJobTest {

	/**
	 * Each test run gets an empty directory tree that JUnit deletes afterwards, so store and
	 * template files never carry over between runs.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void missingFilesGetTheTemplatesOfTheirExtensionInTurnElseTheDefault() throws Exception {
		Context context = EnoviaStore.fresh();
		File store = folder.newFolder("store");
		File templates = folder.newFolder("templates");
		write(new File(templates, "default.txt"), "default");
		write(new File(folder.newFolder("templates", "pdf"), "first.pdf"), "pdf template 1");
		write(new File(templates, "pdf/second.pdf"), "pdf template 2");
		File in = folder.newFolder("in");
		for (String name : new String[] { "a.pdf", "b.pdf", "c.pdf", "notes.txt", "kept.txt", "README" }) {
			write(new File(in, name), "original " + name);
		}
		// MQL receives the paths with forward slashes, so Windows separators are replaced.
		String dir = in.getPath().replace('\\', '/') + "/";
		mql(context, "modify store STORE path \"" + store.getPath().replace('\\', '/') + "\";\n"
				+ "add type \"Document\";\n"
				+ "add policy \"Document Release\" type \"Document\" state \"Preliminary\";\n"
				+ "add bus \"Document\" \"DOC-1\" \"A\" vault \"3dxtools\" policy \"Document Release\";\n"
				+ "add bus \"Document\" \"DOC-2\" \"A\" vault \"3dxtools\" policy \"Document Release\";\n"
				+ "checkin bus \"Document\" \"DOC-1\" \"A\" format \"generic\" \"" + dir + "a.pdf\" \"" + dir + "b.pdf\" \"" + dir + "kept.txt\";\n"
				+ "checkin bus \"Document\" \"DOC-2\" \"A\" format \"generic\" \"" + dir + "c.pdf\" \"" + dir + "notes.txt\" \"" + dir + "README\";");
		// kept.txt stays on disk to check that a present file is left untouched.
		for (String lost : new String[] { "a.pdf", "b.pdf", "c.pdf", "notes.txt", "README" }) {
			stored(context, lost).delete();
		}
		stored(context, "c.pdf").getParentFile().delete(); // and DOC-2's store sub-folder, now empty

		drMissingFilesManager manager = new drMissingFilesManager();
		Properties settings = new Properties();
		// The path is relative, so the test must run with the project root as working directory.
		try (InputStream file = new FileInputStream("tools/addMissingFilesToStore/addMissingFiles.properties")) {
			settings.load(file);
		}
		manager.setApplicationSettings(settings);
		manager.setTemplateDirectory(templates.getPath());
		manager.performCopyOperation();

		ArrayList<String> pdfs = new ArrayList<String>();
		for (String name : new String[] { "a.pdf", "b.pdf", "c.pdf" }) {
			pdfs.add(read(stored(context, name)));
		}
		// three missing pdfs, two pdf templates used in turn
		assertEquals(3, Collections.frequency(pdfs, "pdf template 1") + Collections.frequency(pdfs, "pdf template 2"));
		// Which pdf got which template is not asserted, only that all three got one and both
		// templates were used.
		assertTrue(pdfs.toString(), pdfs.contains("pdf template 1") && pdfs.contains("pdf template 2"));
		// There is no txt template folder, so notes.txt falls back to default.txt.
		assertEquals("default", read(stored(context, "notes.txt")));
		assertEquals("original kept.txt", read(stored(context, "kept.txt")));
		assertFalse(stored(context, "README").exists()); // no extension, no template
	}

	/**
	 * The object is chosen by file name, then its format file names and paths are printed with a |
	 * separator and paired by position, so both selects must list files in the same order. An
	 * unknown name throws IllegalArgumentException.
	 */
	private static File stored(Context context, String fileName) throws Exception {
		String object = fileName.matches("a.pdf|b.pdf|kept.txt") ? "DOC-1" : "DOC-2";
		String[] names = mql(context, "print bus Document " + object + " A select format.file.name dump |").split("\\|");
		String[] paths = mql(context, "print bus Document " + object + " A select format.file.path dump |").split("\\|");
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(fileName)) {
				return new File(paths[i]);
			}
		}
		throw new IllegalArgumentException(fileName);
	}

	/**
	 * Both helpers use UTF-8, so written and read text compare equal.
	 */
	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
