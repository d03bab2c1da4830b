package lib.recyclerview;

import android.content.Context;

/**
 * A vertical grid manager that sizes the list to all its rows (wrap_content), for grids inside
 * a scrolling parent.
 */
public class AutoMeasureGrideLayoutManager extends android.support.v7.widget.GridLayoutManager {

    public AutoMeasureGrideLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setAutoMeasureEnabled(true);
    }
}
