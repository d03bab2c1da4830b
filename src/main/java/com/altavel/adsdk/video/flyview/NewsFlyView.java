package com.altavel.adsdk.video.flyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Text lines that fly from right to left over a video ad, on a number of rows. */
public class NewsFlyView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<TextSprite> sprites = new ArrayList<TextSprite>();
    private int frameDelay = 16;
    private int rows = 1;
    private boolean paused, stopped;

    public NewsFlyView(Context context) {
        super(context);
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** @param frameRate frames a second  @param rows rows the lines are spread over */
    public void init(Context context, ArrayList<TextSprite> sprites, int frameRate, int rows) {
        this.sprites = sprites;
        this.frameDelay = 1000 / Math.max(1, frameRate);
        this.rows = Math.max(1, rows);
        stopped = false;
        place();
        invalidate();
    }

    private void place() {
        float lineHeight = paint.getTextSize() * 1.5f;
        for (int i = 0; i < sprites.size(); i++) {
            TextSprite s = sprites.get(i);
            s.x = getWidth() + (i / rows) * getWidth() / 2f;
            s.y = lineHeight * (1 + i % rows);
        }
    }

    public void setPause(boolean pause) {
        paused = pause;
        invalidate();
    }

    public void stop() {
        stopped = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stopped) {
            return;
        }
        float step = getWidth() * frameDelay / 6000f;
        for (TextSprite s : sprites) {
            if (!paused) {
                s.x -= step;
                if (s.x + paint.measureText(s.text) < 0) {
                    s.x = getWidth();
                }
            }
            s.draw(canvas, paint);
        }
        if (!paused && !sprites.isEmpty()) {
            postInvalidateDelayed(frameDelay);
        }
    }
}
