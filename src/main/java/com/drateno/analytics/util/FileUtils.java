package com.drateno.analytics.util;

import com.drateno.common.util.Logger;

import java.io.File;

public class FileUtils {

	// returns the total size of the directory in MB
	public static long getDirectorySize(File dir) {
		long size = 0;
		try {
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					size = size + getDirectoryBytes(files[i]);
				} else {
					size = size + files[i].length();
				}
			}
			Logger.debug("drateno 获取文件大小 ： " + size);
		} catch (Exception e) {
			// Any error, including a null listFiles result, makes the whole call return 0.
			size = 0;
		}
		return size / 1024 / 1024;
	}

	// returns the total size of the directory in bytes, 0 on any error
	private static long getDirectoryBytes(File dir) {
		try {
			long size = 0;
			File[] files = dir.listFiles();
			if (files == null) {
				return 0;
			}
			for (File f : files) {
				size = size + (f.isDirectory() ? getDirectoryBytes(f) : f.length());
			}
			return size;
		} catch (Exception e) {
			return 0;
		}
	}
}
