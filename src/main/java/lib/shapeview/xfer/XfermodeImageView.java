package lib.shapeview.xfer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bratetix.onetwo.R;

/**
 * An ImageView whose picture is cut to a shape: everything outside it is erased with a DST_OUT
 * xfermode. The shape is a circle (the default) or, with xfShape="round", a rectangle with
 * xfRadius corners.
 */
public class XfermodeImageView extends ImageView {
    private static final int SHAPE_CIRCLE = 0;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final RectF rect = new RectF();
    private final int shape;
    private final float radius;

    public XfermodeImageView(Context context) {
        this(context, null);
    }

    public XfermodeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XfermodeImageView);
        shape = a.getInt(R.styleable.XfermodeImageView_xfShape, SHAPE_CIRCLE);
        radius = a.getDimension(R.styleable.XfermodeImageView_xfRadius, 0);
        a.recycle();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        int layer = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        maskPath.reset();
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
        if (shape == SHAPE_CIRCLE) {
            maskPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        } else {
            rect.set(0, 0, w, h);
            maskPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        }
        canvas.drawPath(maskPath, maskPaint);
        canvas.restoreToCount(layer);
    }
}
