package com.jh.common.application;

import android.content.Context;

import java.io.File;

/**
 * 清除应用的内部数据：SharedPreferences、数据库、文件与缓存
 */
public class DataCleanManager {

	public static void cleanAllInternal(Context context) {
		String[] prefs = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
		if (prefs != null) {
			for (String name : prefs) {
				if (name.endsWith(".xml")) {
					// Cleared through SharedPreferences so copies already loaded in memory are
					// emptied too. "name.xml" becomes "name", and the files stay.
					context.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE).edit().clear()
							.commit();
				}
			}
		}
		for (String database : context.databaseList()) {
			context.deleteDatabase(database);
		}
		deleteContents(context.getFilesDir());
		deleteContents(context.getCacheDir());
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Children go first, because a directory is deleted only when it is empty.
				deleteContents(file);
				file.delete();
			}
		}
	}
}
