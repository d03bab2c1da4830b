package lib.viewpager.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bratetix.onetwo.R;

import java.util.ArrayList;

/**
 * A ViewPager with a row of indicator dots over it and optional auto-turning. With canLoop the
 * auto-turn goes from the last page back to the first.
 */
public class ConvenientBanner extends RelativeLayout {

    public enum PageIndicatorAlign {
        BOTTOM, CENTER_HORIZONTAL
    }

    public enum PageIndicatorOrientation {
        HORIZONTAL, VERTICAL
    }

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    private final ArrayList<ImageView> points = new ArrayList<>();
    private int[] indicatorRes;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private boolean canLoop = true;
    private boolean turning;
    private long turningTime;
    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (!turning || adapter == null || adapter.getCount() == 0) {
                return;
            }
            int next = viewPager.getCurrentItem() + 1;
            if (next >= adapter.getCount()) {
                if (!canLoop) {
                    return;
                }
                viewPager.setCurrentItem(0, false);
            } else {
                viewPager.setCurrentItem(next, true);
            }
            postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(R.id.convenient_banner_pager);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = dp(10);
        params.setMargins(margin, margin, margin, margin);
        addView(indicatorLayout, params);
        setPageIndicatorAlign(PageIndicatorAlign.BOTTOM, PageIndicatorAlign.CENTER_HORIZONTAL);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectPoint(position);
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setPageAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    public PagerAdapter getAdapter() {
        return viewPager.getAdapter();
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setPointViewVisible(boolean visible) {
        indicatorLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * One dot per page: res[0] for the other pages, res[1] for the current one.
     */
    public void setPageIndicator(int[] res, int count) {
        indicatorRes = res;
        indicatorLayout.removeAllViews();
        points.clear();
        for (int i = 0; i < count; i++) {
            ImageView point = new ImageView(getContext());
            point.setPadding(dp(3), 0, dp(3), 0);
            indicatorLayout.addView(point);
            points.add(point);
        }
        selectPoint(viewPager.getCurrentItem());
    }

    private void selectPoint(int position) {
        for (int i = 0; i < points.size(); i++) {
            points.get(i).setImageResource(indicatorRes[i == position ? 1 : 0]);
        }
    }

    public void setPageIndicatorOrientation(PageIndicatorOrientation orientation) {
        indicatorLayout.setOrientation(orientation == PageIndicatorOrientation.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
    }

    /**
     * Places the dots; each value adds its RelativeLayout rule.
     */
    public void setPageIndicatorAlign(PageIndicatorAlign... aligns) {
        LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
        params.removeRule(ALIGN_PARENT_BOTTOM);
        params.removeRule(CENTER_HORIZONTAL);
        for (PageIndicatorAlign align : aligns) {
            params.addRule(align == PageIndicatorAlign.BOTTOM ? ALIGN_PARENT_BOTTOM : CENTER_HORIZONTAL);
        }
        indicatorLayout.setLayoutParams(params);
    }

    /**
     * Turns to the next page every turningTime ms until the banner leaves the window; a touch
     * pauses it.
     */
    public void startTurning(long turningTime) {
        this.turningTime = turningTime;
        turning = true;
        removeCallbacks(turnTask);
        postDelayed(turnTask, turningTime);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (turning) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                removeCallbacks(turnTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(turnTask);
                postDelayed(turnTask, turningTime);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            removeCallbacks(turnTask);
            postDelayed(turnTask, turningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }
}
