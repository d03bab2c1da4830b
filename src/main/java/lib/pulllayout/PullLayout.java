package lib.pulllayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetix.onetwo.R;

/**
 * Pull-to-refresh and pull-to-load-more around the content (the first child in the layout).
 * Pulling down at the top past the delay distance and releasing calls onRefresh; pulling up at
 * the bottom (only while setCanPullFoot(true)) calls onLoadMore. The layout then holds at the
 * delay distance until finishRefresh / finishLoadMore, shows the result for the stay time and
 * springs back.
 */
public class PullLayout extends ViewGroup {

    public interface OnPullListener {
        void onRefresh(PullLayout pullLayout);

        default void onLoadMore(PullLayout pullLayout) {
        }
    }

    private static final int IDLE = 0, PULL_HEAD = 1, REFRESHING = 2, PULL_FOOT = 3, LOADING = 4, FINISHING = 5;
    /**
     * Finger travel is halved, so the content follows the finger with some resistance.
     */
    private static final float RESISTANCE = 0.5f;

    private TextView header;
    private TextView footer;
    private View content;
    private View pullableView;
    private OnPullListener listener;
    private boolean canPullHead = true;
    private boolean canPullFoot = false;
    private long headStayTime = 500;
    private long footStayTime = 500;
    private float delayDist;
    private final int touchSlop;
    private int state = IDLE;
    /**
     * Positive while the header shows, negative while the footer shows.
     */
    private float offset;
    private float downY;
    private float lastY;
    private ValueAnimator animator;

    public PullLayout(Context context) {
        this(context, null);
    }

    public PullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        delayDist = 60 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        header = makeIndicator(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, R.string.pull_head_pull);
        footer = makeIndicator(Gravity.TOP | Gravity.CENTER_HORIZONTAL, R.string.pull_foot_pull);
    }

    private TextView makeIndicator(int gravity, int text) {
        TextView view = new TextView(getContext());
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        view.setGravity(gravity);
        view.setText(text);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean indicator = child == header || child == footer;
            child.measure(width, indicator ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    /**
     * The layout's own children fill it; the header sits just above it and the footer just below.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header) {
                child.layout(0, -child.getMeasuredHeight(), width, 0);
            } else if (child == footer) {
                child.layout(0, height, width, height + child.getMeasuredHeight());
            } else {
                child.layout(0, 0, width, height);
            }
        }
    }

    public void setPullListener(OnPullListener listener) {
        this.listener = listener;
    }

    /**
     * The view whose scroll position decides whether a pull may start; the content child if unset.
     */
    public void setPullableView(View view) {
        pullableView = view;
    }

    public void setCanPullHead(boolean can) {
        canPullHead = can;
    }

    public void setCanPullFoot(boolean can) {
        canPullFoot = can;
    }

    /**
     * Whether the header text shows; pulling down works either way.
     */
    public void setNeedHeader(boolean need) {
        header.setVisibility(need ? VISIBLE : INVISIBLE);
    }

    /**
     * Whether the footer text shows; pulling up works either way while setCanPullFoot(true).
     */
    public void setNeedFooter(boolean need) {
        footer.setVisibility(need ? VISIBLE : INVISIBLE);
    }

    /**
     * How long (ms) the header and footer show their result before springing back.
     */
    public void setStayTime(long millis) {
        headStayTime = millis;
        footStayTime = millis;
    }

    public void setFooterStayTime(long millis) {
        footStayTime = millis;
    }

    /**
     * Pull distance (px) that triggers a refresh or load, and that is held while it runs.
     */
    public void setDelayDist(float dist) {
        delayDist = dist;
    }

    public void finishRefresh() {
        finish(REFRESHING, R.string.pull_head_done, headStayTime);
    }

    public void finishLoadMore() {
        finish(LOADING, R.string.pull_foot_done, footStayTime);
    }

    private void finish(int busyState, int doneText, long stay) {
        if (state != busyState) {
            return;
        }
        state = FINISHING;
        (busyState == REFRESHING ? header : footer).setText(doneText);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTo(0);
            }
        }, stay);
    }

    private View target() {
        return pullableView != null ? pullableView : content;
    }

    private boolean canPullDown() {
        return canPullHead && state == IDLE && content != null && !target().canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return canPullFoot && state == IDLE && content != null && !target().canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && ((dy > 0 && canPullDown()) || (dy < 0 && canPullUp()))) {
                    state = dy > 0 ? PULL_HEAD : PULL_FOOT;
                    lastY = ev.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state != PULL_HEAD && state != PULL_FOOT) {
            // the content left this touch to us: start a pull the same way as when intercepting
            boolean started = onInterceptTouchEvent(ev);
            return started || canPullDown() || canPullUp();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                offset += (ev.getY() - lastY) * RESISTANCE;
                lastY = ev.getY();
                offset = state == PULL_HEAD ? Math.max(0, offset) : Math.min(0, offset);
                boolean past = Math.abs(offset) >= delayDist;
                if (state == PULL_HEAD) {
                    header.setText(past ? R.string.pull_head_release : R.string.pull_head_pull);
                } else {
                    footer.setText(past ? R.string.pull_foot_release : R.string.pull_foot_pull);
                }
                scrollTo(0, (int) -offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
        }
        return true;
    }

    private void release() {
        if (Math.abs(offset) < delayDist || listener == null) {
            animateTo(0);
            return;
        }
        if (state == PULL_HEAD) {
            state = REFRESHING;
            header.setText(R.string.pull_head_busy);
            animateTo(delayDist);
            listener.onRefresh(this);
        } else {
            state = LOADING;
            footer.setText(R.string.pull_foot_busy);
            animateTo(-delayDist);
            listener.onLoadMore(this);
        }
    }

    /**
     * Springs to the given offset; back at 0 the layout is idle again.
     */
    private void animateTo(float to) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, to);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                scrollTo(0, (int) -offset);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (offset == 0 && (state == PULL_HEAD || state == PULL_FOOT || state == FINISHING)) {
                    state = IDLE;
                    header.setText(R.string.pull_head_pull);
                    footer.setText(R.string.pull_foot_pull);
                }
            }
        });
        animator.start();
    }
}
