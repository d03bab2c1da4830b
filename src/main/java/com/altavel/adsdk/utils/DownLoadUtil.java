package com.altavel.adsdk.utils;

import android.text.TextUtils;

import com.altavel.adsdk.DownloadService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/** Downloads an ad's file (a video, an app) into DownloadService.DL_PATH, checked against its MD5. */
public class DownLoadUtil {

    /** True when the file is there (already, or now) and matches md5 (when one is given). */
    public static boolean downloadAd(String fileName, String md5, String url) {
        File file = new File(DownloadService.DL_PATH + fileName);
        if (file.isFile() && matches(file, md5)) {
            return true;
        }
        return download(url, file) && matches(file, md5);
    }

    /** Downloads url into file (through a ".tmp" beside it); false on any failure. */
    public static boolean download(String url, File file) {
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return tmp.renameTo(file);
        } catch (IOException e) {
            tmp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static boolean matches(File file, String md5) {
        if (TextUtils.isEmpty(md5)) {
            return true;
        }
        MessageDigest digest = MD5.digest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } catch (IOException e) {
            return false;
        }
        return md5.equalsIgnoreCase(MD5.hex(digest.digest()));
    }
}
