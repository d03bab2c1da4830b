/*
 * Reads and writes small text files in the root of external storage, doing nothing when it is not
 * mounted.
 */
package com.drateno.analytics.util;

import android.os.Environment;

import com.drateno.common.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SdCardStorage {

	/**
	 * 从SD卡中获取数据
	 * 
	 * @param filename  要读取的文件
	 * @return 文件中数据
	 */
	public static String readFromSdCard(String filename) {
		// The result stays null when storage is unmounted, the file is missing or a read fails.
		FileInputStream inputStream = null;
		String result = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			try {
				File targetFile = new File(sdCardDir, filename);
				inputStream = new FileInputStream(targetFile);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				// Copies the file in 1024-byte chunks, so a 3000-byte file takes at least three
				// reads; the text is decoded with the platform default charset.
				while ((len = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, len);
					Logger.debug("sd卡读取deviceId成功");
				}
				result = outputStream.toString();
				inputStream.close();
				outputStream.close();
			} catch (IOException e) {
				Logger.debug("sd卡读取deviceId失败");
				return result;
			} finally {
				// This close covers the exception path; closing again after a successful read does
				// no harm.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
		return result;
	}

	/**
	 * 将数据存储到SD卡
	 * 
	 * @param info 要存储的内容
	 * @param filename 要存放的文件
	 */
	public static void writeToSdCard(String info, String filename) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			File targetFile = new File(sdCardDir, filename);
			FileOutputStream outputStream = null;
			try {
				// Opens in append mode, so writing "a" then "b" leaves "ab", and a later read
				// returns both together.
				outputStream = new FileOutputStream(targetFile, true);
				// info就是要存储到SD卡中的信息
				outputStream.write(info.getBytes());
				outputStream.close();
				Logger.debug("deviceId存入sd卡");
			} catch (IOException e) {
				Logger.debug("sd卡存入deviceId失败");
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
	}
}
