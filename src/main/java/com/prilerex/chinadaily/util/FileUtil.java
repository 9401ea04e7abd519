/*
 * Thin wrappers over java.io.File: one tests whether a path exists and one deletes it, each
 * returning File's boolean result.
 */
package com.prilerex.chinadaily.util;

import java.io.File;

public class FileUtil {

	public static boolean checkLocalFileExist(String path) {
		return new File(path).exists();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}
}
