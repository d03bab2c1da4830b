package com.altavel.adsdk.video.flyview;

import android.graphics.Canvas;
import android.graphics.Paint;

/** One line of text flying across a video ad. */
public class TextSprite {
    final String tag;
    final String text;
    final int color;
    float x, y;

    public TextSprite(String tag, String text, int color) {
        this.tag = tag;
        this.text = text;
        this.color = color;
    }

    void draw(Canvas canvas, Paint paint) {
        paint.setColor(color);
        canvas.drawText(text, x, y, paint);
    }
}
