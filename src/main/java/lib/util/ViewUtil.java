package lib.util;

import android.view.View;

/**
 * Geometry of laid-out views, used to move tab underlines.
 */
public class ViewUtil {

    /**
     * How far the first view sits to the right of the second.
     */
    public static float getHorizontalDistance(View view, View from) {
        return view.getX() - from.getX();
    }

    public static int getMaxWidth(View a, View b) {
        return Math.max(a.getWidth(), b.getWidth());
    }
}
