package com.bratetix.onetwo.config;

import android.os.Environment;

/**
 * The app's folders on external storage, each ending with a slash.
 */
public class StoragePaths {
    public static final String rootDir = Environment.getExternalStorageDirectory().getPath() + "/onetwo/";
    public static final String apkDir = rootDir + "apk/";
    public static final String pictureDir = rootDir + "picture/";
    public static final String tempDir = rootDir + "temp/";
    public static final String chatDir = rootDir + "chat/";
    public static final String roomDir = rootDir + "room/";
    public static final String roomTempDir = roomDir + "temp/";
    public static final String webDir = rootDir + "web/";
    public static final String glideDir = rootDir + "glide/";
    public static final String imagePath = rootDir + "image/";
    public static final String videoPath = rootDir + "video/";
    public static final String audioPath = rootDir + "audio/";
    public static final String filePath = rootDir + "file/";
}
