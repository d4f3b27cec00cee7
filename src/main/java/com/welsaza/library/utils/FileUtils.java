/*
 * Derives a file's name and a numeric type code from its path.
 */
package com.welsaza.library.utils;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

/**
 * File name helpers for the file transfer header.
 */
public final class FileUtils {

	/**
	 * File type codes: index + 1 of the extension, 0 for any other file.
	 */
	private static final String[] TYPES = { "txt", "bmp", "hex", "bin" };

	private FileUtils() {
	}

	public static String getFileNameFromFilePath(String path) {
		return new File(path).getName();
	}

	public static int getFileTypeFromFile(String path) {
		String name = getFileNameFromFilePath(path);
		// With no dot, lastIndexOf gives -1 and the whole name is the extension. "LOG.TXT" gives
		// 1, and "readme" gives 0.
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		return Arrays.asList(TYPES).indexOf(extension) + 1;
	}
}
