package com.calbetra.util;

import java.io.File;

public class FileUtil {

	/**
	 * Deletes everything inside the folder, and keeps the folder.
	 */
	public static void delAllFile(String path) {
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File f : files) {
				delFolder(f.getPath());
			}
		}
	}

	/**
	 * Deletes the folder with all it holds, or the file.
	 */
	public static void delFolder(String path) {
		delAllFile(path);
		new File(path).delete();
	}
}
