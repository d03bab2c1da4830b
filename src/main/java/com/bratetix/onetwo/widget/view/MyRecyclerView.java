package com.bratetix.onetwo.widget.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView with the position helpers of its LinearLayoutManager (grids included) at hand.
 */
public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Puts the item at position the given offset (px) below the top of the list.
     */
    public void scrollToPositionWithOffset(int position, int offset) {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, offset);
        } else {
            scrollToPosition(position);
        }
    }

    /**
     * Adapter position of the last visible item, or NO_POSITION.
     */
    public int getLastVisiblePosition() {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        }
        return getChildCount() == 0 ? NO_POSITION : getChildAdapterPosition(getChildAt(getChildCount() - 1));
    }
}
