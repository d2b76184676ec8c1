package com.lorritia.common;

import android.os.Environment;

import java.io.File;

/**
 * Files under the external storage's public folders. The folders are made when missing, since
 * every caller creates or writes the file at once.
 */
public class FileUtils {

	public static File getExtStoragePicturesFolder(String folder) {
		return getExtStoragePublicFolder(Environment.DIRECTORY_PICTURES, folder);
	}

	public static File getExtStoragePicturesFile(String folder, String name) {
		return new File(getExtStoragePicturesFolder(folder), name);
	}

	/**
	 * type names a public folder such as Environment.DIRECTORY_PICTURES, or a folder of its own.
	 */
	public static File getExtStoragePublicFile(String type, String folder, String name) {
		return new File(getExtStoragePublicFolder(type, folder), name);
	}

	private static File getExtStoragePublicFolder(String type, String folder) {
		File file = new File(Environment.getExternalStoragePublicDirectory(type), folder);
		file.mkdirs();
		return file;
	}

	/**
	 * Removes the folder with all in it.
	 */
	public static void deleteFolder(String path) {
		File folder = new File(path);
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteFolder(file.getAbsolutePath());
				} else {
					file.delete();
				}
			}
		}
		folder.delete();
	}

	public static void deleteFile(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}
}
