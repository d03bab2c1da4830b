package lib.recyclerview;

import android.content.Context;

/**
 * A list manager that sizes the list to all its rows (wrap_content), for lists inside a
 * scrolling parent.
 */
public class AutoMeasureLinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    public AutoMeasureLinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public AutoMeasureLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setAutoMeasureEnabled(true);
    }
}
