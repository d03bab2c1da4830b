package lib.recyclerview.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Makes a RecyclerView scroll one whole page (its own width, or height for a vertical list) at a
 * time, like a ViewPager, and reports the page it settles on.
 */
public class PagingScrollHelper {

    public interface OnPageChangeListener {
        void onPageChange(int index);
    }

    private RecyclerView mRecyclerView;
    private OnPageChangeListener mOnPageChangeListener;
    /**
     * Scrolled distance along the paging direction, kept from the scroll callbacks.
     */
    private int mOffset;
    private int mStartPage;
    private int mLastPage;

    public void setUpRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mOffset = 0;
        mLastPage = 0;
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                int velocity = isHorizontal() ? velocityX : velocityY;
                scrollToPage(velocity < 0 ? mStartPage - 1 : mStartPage + 1);
                return true;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                mOffset += isHorizontal() ? dx : dy;
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mStartPage = currentPage();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int page = currentPage();
                    if (mOffset != page * pageSize()) {
                        // released between two pages without a fling: settle on the nearer one
                        scrollToPage(page);
                    } else if (page != mLastPage) {
                        mLastPage = page;
                        if (mOnPageChangeListener != null) {
                            mOnPageChangeListener.onPageChange(page);
                        }
                    }
                }
            }
        });
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    private boolean isHorizontal() {
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        return lm != null && lm.canScrollHorizontally();
    }

    private int pageSize() {
        return Math.max(1, isHorizontal() ? mRecyclerView.getWidth() : mRecyclerView.getHeight());
    }

    private int currentPage() {
        return Math.round(mOffset / (float) pageSize());
    }

    private void scrollToPage(int page) {
        int range = isHorizontal() ? mRecyclerView.computeHorizontalScrollRange() : mRecyclerView.computeVerticalScrollRange();
        int maxPage = Math.max(0, (range + pageSize() - 1) / pageSize() - 1);
        page = Math.max(0, Math.min(page, maxPage));
        int distance = page * pageSize() - mOffset;
        if (isHorizontal()) {
            mRecyclerView.smoothScrollBy(distance, 0);
        } else {
            mRecyclerView.smoothScrollBy(0, distance);
        }
    }
}
