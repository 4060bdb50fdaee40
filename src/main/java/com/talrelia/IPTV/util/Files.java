package com.talrelia.IPTV.util;

import android.content.Context;

import java.io.File;

public class Files {

	private Files() { //can't new instance

	}

	/**
	 * The app's external files folder, where the downloaded APK is written; made when missing.
	 */
	public static File getOutputMediaPath(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Deletes the files of folder whose names end with ext.
	 */
	public static void deleteExtFile(String folder, String ext) {
		File[] files = new File(folder).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile() && file.getName().endsWith(ext)) {
				file.delete();
			}
		}
	}
}
