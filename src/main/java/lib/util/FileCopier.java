package lib.util;

import java.io.File;

/**
 * File operations.
 */
public class FileCopier {

    public static boolean deleteFile(File file) {
        return file != null && file.isFile() && file.delete();
    }
}
