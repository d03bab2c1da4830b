package lib.progressbar.circleprogressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.bratetix.onetwo.R;

/**
 * A determinate ProgressBar drawn as a ring: a background circle with the progress arc over it,
 * clockwise from 12 o'clock.
 */
public class CircleProgressBar extends ProgressBar {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        float stroke = a.getDimension(R.styleable.CircleProgressBar_cpbStrokeWidth, 4 * getResources().getDisplayMetrics().density);
        backgroundPaint.setColor(a.getColor(R.styleable.CircleProgressBar_cpbBackgroundColor, 0x66ffffff));
        progressPaint.setColor(a.getColor(R.styleable.CircleProgressBar_cpbProgressColor, 0xffff4f6d));
        a.recycle();
        for (Paint paint : new Paint[]{backgroundPaint, progressPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
        }
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float half = progressPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(oval, 0, 360, false, backgroundPaint);
        if (getMax() > 0) {
            canvas.drawArc(oval, -90, 360f * getProgress() / getMax(), false, progressPaint);
        }
    }
}
