package lib.util;

/**
 * Parts of generated file names.
 */
public class FileNameUtil {

    /**
     * A time stamp that differs between files made in different milliseconds.
     */
    public static String newSuffix() {
        return DateUtil.formatNow("yyyyMMddHHmmssSSS");
    }
}
