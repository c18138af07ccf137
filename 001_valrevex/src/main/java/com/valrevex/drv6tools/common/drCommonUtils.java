package com.valrevex.drv6tools.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.UUID;

/**
 * File and folder helpers, unique names and a shared test-mode switch.
 */
public class drCommonUtils {

	/**
	 * When set, debugging output also prints stack traces to standard error.
	 */
	public static boolean testmode = false;

	public static String createUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Creates the folder and any missing parents; true if the folder exists afterwards.
	 */
	public static boolean createDir(String path) {
		File dir = new File(path);
		// mkdirs is not checked; isDirectory decides, and it is false when a plain file has that
		// name.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.isDirectory();
	}

	public static void deleteFileOrDir(String path) throws IOException {
		deleteFileOrDir(new File(path));
	}

	/**
	 * Deletes a file, or a folder with everything in it. A path that does not exist is left alone.
	 */
	public static void deleteFileOrDir(File file) throws IOException {
		if (!file.exists()) {
			return;
		}
		// listFiles gives null for a plain file, so a file goes straight to the delete below.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFileOrDir(child);
			}
		}
		// Children go first because Files.delete fails on a folder that is not empty.
		Files.delete(file.toPath());
	}

	/**
	 * Deletes a folder with everything in it; true if it is gone afterwards.
	 */
	public static boolean deleteDir(String path) {
		try {
			deleteFileOrDir(path);
		} catch (IOException ex) {
			// Any failure gives false, even part-way after some files are gone.
			return false;
		}
		return !new File(path).exists();
	}

	/**
	 * Copies a file, replacing the target if it exists.
	 */
	public static void copyFile(String sourcePath, String targetPath) throws IOException {
		Files.copy(new File(sourcePath).toPath(), new File(targetPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public static boolean renameFile(String fromPath, String toPath) {
		// A failed rename gives false and throws nothing.
		return new File(fromPath).renameTo(new File(toPath));
	}

	/**
	 * The values joined with ",".
	 */
	public static String joinStringArray(ArrayList<String> values) {
		return String.join(",", values);
	}
}
