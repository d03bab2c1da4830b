package lib.recyclerview.quickguide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Map;

/**
 * A vertical index bar of letters. Touching a letter scrolls the visible RecyclerView beside it
 * (a sibling in the same parent) to the position the letter maps to.
 */
public class QuickSideBarView extends View {
    private final ArrayList<String> mLetters = new ArrayList<>();
    private final ArrayList<Integer> mPositions = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mChoose = -1;

    public QuickSideBarView(Context context) {
        this(context, null);
    }

    public QuickSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * Letters in display order, each with the list position it jumps to.
     */
    public void setLetters(Map<String, Integer> letters) {
        mLetters.clear();
        mPositions.clear();
        for (Map.Entry<String, Integer> e : letters.entrySet()) {
            mLetters.add(e.getKey());
            mPositions.add(e.getValue());
        }
        mChoose = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLetters.isEmpty()) {
            return;
        }
        float itemHeight = getHeight() / (float) mLetters.size();
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float baseline = itemHeight / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < mLetters.size(); i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#ff6c8c") : Color.GRAY);
            canvas.drawText(mLetters.get(i), getWidth() / 2f, itemHeight * i + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLetters.isEmpty()) {
            return false;
        }
        int index = (int) (event.getY() / getHeight() * mLetters.size());
        index = Math.max(0, Math.min(index, mLetters.size() - 1));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != mChoose) {
                    mChoose = index;
                    scrollListTo(mPositions.get(index));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollListTo(int position) {
        if (!(getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof RecyclerView && child.getVisibility() == VISIBLE) {
                RecyclerView.LayoutManager lm = ((RecyclerView) child).getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
                } else {
                    ((RecyclerView) child).scrollToPosition(position);
                }
                return;
            }
        }
    }
}
