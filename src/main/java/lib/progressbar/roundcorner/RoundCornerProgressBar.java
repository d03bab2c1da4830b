package lib.progressbar.roundcorner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bratetix.onetwo.R;

/**
 * A horizontal bar with rounded ends: the background track with the progress part over it.
 */
public class RoundCornerProgressBar extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float radius;
    private float max = 100;
    private float progress;

    public RoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerProgressBar);
        backgroundPaint.setColor(a.getColor(R.styleable.RoundCornerProgressBar_rcBackgroundColor, 0xffe5e5e5));
        progressPaint.setColor(a.getColor(R.styleable.RoundCornerProgressBar_rcProgressColor, 0xffff4f6d));
        radius = a.getDimension(R.styleable.RoundCornerProgressBar_rcRadius, -1);
        a.recycle();
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float r = radius >= 0 ? radius : height / 2;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        canvas.drawRoundRect(rect, r, r, backgroundPaint);
        float ratio = max > 0 ? Math.max(0, Math.min(1, progress / max)) : 0;
        if (ratio > 0) {
            // never narrower than the rounded ends, so a small value still shows as a pill
            rect.right = getPaddingLeft() + Math.max(width * ratio, Math.min(width, 2 * r));
            canvas.drawRoundRect(rect, r, r, progressPaint);
        }
    }
}
