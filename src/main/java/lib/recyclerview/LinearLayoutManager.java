package lib.recyclerview;

import android.content.Context;

/**
 * The list layout manager used by the app's lists; MyRecyclerView scrolls through it.
 */
public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
