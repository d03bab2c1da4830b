/*
 * Draws an image span as a square sized to the line height of the surrounding text, centred
 * vertically in the line. getSize takes the side length from the paint's font metrics and stores
 * it in textSize, and draw then reads that value for the drawable's bounds. getSize must therefore
 * run with non-null metrics before draw for the square to match the text.
 */
package com.bratetix.onetwo.widget.view.roommsg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

public class HeightFitImageSpan extends ImageSpan {
    /**
     * Side length in pixels shared from getSize to draw; 30 is used only until getSize has run
     * with non-null metrics.
     */
    private int textSize = 30;

    public HeightFitImageSpan(Bitmap b) {
        super(b);
    }

    public HeightFitImageSpan(Bitmap b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    public HeightFitImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    public HeightFitImageSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public HeightFitImageSpan(Drawable b) {
        super(b);
    }

    public HeightFitImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    public HeightFitImageSpan(Drawable b, String source) {
        super(b, source);
    }

    public HeightFitImageSpan(Drawable b, String source, int verticalAlignment) {
        super(b, source, verticalAlignment);
    }

    public HeightFitImageSpan(Context context, Uri uri) {
        super(context, uri);
    }

    public HeightFitImageSpan(Context context, Uri uri, int verticalAlignment) {
        super(context, uri, verticalAlignment);
    }

    public HeightFitImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public HeightFitImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Only the measuring pass (non-null fm) updates textSize; fm itself is left untouched, so
        // the line keeps the text's own ascent and descent. With null fm the width comes from
        // ImageSpan and textSize is not changed.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            textSize = fmPaint.bottom - fmPaint.top;
            return textSize;
        } else {
            return super.getSize(paint, text, start, end, fm);
        }
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        // Bounds are reset on every draw to a textSize square, whatever the drawable's intrinsic
        // size.
        b.setBounds(0, 0, textSize, textSize);
        canvas.save();
        // Centres the square between top and bottom, e.g. top 0, bottom 40, textSize 30 gives
        // transY 5.
        int transY = (bottom - top - b.getBounds().bottom) / 2 + top;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            // For baseline alignment the square is lifted by the font descent, e.g. 5 - 8 = -3
            // with descent 8.
            transY -= paint.getFontMetricsInt().descent;
        }
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
