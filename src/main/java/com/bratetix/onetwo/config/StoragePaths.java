package com.bratetix.onetwo.config;

import android.os.Environment;

/**
 * The app's folders on external storage, each ending with a slash; set when the app starts.
 */
public class StoragePaths {
    public static String rootDir;
    public static String apkDir;
    public static String pictureDir;
    public static String tempDir;
    public static String chatDir;
    public static String roomDir;
    public static String roomTempDir;
    public static String webDir;
    public static String glideDir;
    public static String imagePath;
    public static String videoPath;
    public static String audioPath;
    public static String filePath;

    public static void init() {
        rootDir = Environment.getExternalStorageDirectory().getPath() + "/onetwo/";
        apkDir = rootDir + "apk/";
        pictureDir = rootDir + "picture/";
        tempDir = rootDir + "temp/";
        chatDir = rootDir + "chat/";
        roomDir = rootDir + "room/";
        roomTempDir = roomDir + "temp/";
        webDir = rootDir + "web/";
        glideDir = rootDir + "glide/";
        imagePath = rootDir + "image/";
        videoPath = rootDir + "video/";
        audioPath = rootDir + "audio/";
        filePath = rootDir + "file/";
    }
}
