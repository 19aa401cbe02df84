/*
 * Deletes one file or empty directory, returning false when nothing was deleted.
 */
package com.minetix.client.utils;

import java.io.File;

public class FileUtils {

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}
}
