package lib.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size.
 */
public class DisplayUtil {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }
}
