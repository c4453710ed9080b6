package com.calbetra.util;

import java.io.File;
import java.util.Arrays;

/**
 * The rows of one folder: ".." first, then the folder's entries sorted by name, each folder with
 * a trailing "/".
 */
public class FileBrowser {

	private File directory;

	public void setDirectory(String path) {
		directory = new File(path);
	}

	public String[] getDirsAndFiles() {
		String[] names = directory.list();
		if (names == null) {
			names = new String[0];
		}
		Arrays.sort(names);
		String[] rows = new String[names.length + 1];
		rows[0] = "..";
		for (int i = 0; i < names.length; i++) {
			rows[i + 1] = new File(directory, names[i]).isDirectory() ? names[i] + "/" : names[i];
		}
		return rows;
	}
}
