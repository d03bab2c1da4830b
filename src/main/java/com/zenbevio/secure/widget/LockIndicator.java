package com.zenbevio.secure.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.zenbevio.secure.images.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pattern indicator. Cells are drawn from two bitmaps, and the path as a half-transparent
 * white stroke.
 */
public class LockIndicator extends View {
    /**
     * Time per cell in Animate mode. One cycle lasts count + 1 steps, so the full pattern stays
     * shown for one extra step.
     */
    private static final int STEP_DURATION_MS = 200;
    private LockPatternView.DisplayMode displayMode = LockPatternView.DisplayMode.Correct;
    private final Path pathBuffer;
    private Paint bitmapPaint;
    private Paint linePaint;
    private boolean[][] cellChecked;
    /**
     * Fraction of a cell's width used for the path stroke.
     */
    private float pathWidthFactor = .5f;
    private ArrayList pattern;
    private long animationStartTime;
    /**
     * End point of the in-progress segment; updated during playback.
     */
    private float currentX;
    private float currentY;
    /**
     * Read once here. onMeasure picks the view height from it.
     */
    final float screenHeight;
    private boolean showPath = true;
    /**
     * Don't display the path
     */
    private boolean stealthMode = false;
    private boolean inputEnabled = true;
    /**
     * Whether or not we'll draw a final segment to the current
     * in-progress position.
     */
    private boolean drawFinalSegment = false;

    private int horizontalSpacing = 6;
    private int verticalSpacing = 7;
    private int measuredHeight = 60;
    // bitmap cache
    private Bitmap normalBitmap;
    private Bitmap focusedBitmap;
    // dimension
    private int cellBitmapWidth;
    private int cellBitmapHeight;
    private float gridWidth;
    private float cellWidth;
    private float cellHeight;
    private float strokeWidth;

    /**
     * @param context The application's environment.
     * @param attrs   The XML attributes of the view.
     */
    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmapPaint = new Paint();
        linePaint = new Paint();
        pathBuffer = new Path();
        pattern = new ArrayList(9);
        cellChecked = new boolean[3][3];
        currentX = -1;
        currentY = -1;

        screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        strokeWidth = (float) 5;

        setClickable(true);

        // 改变画笔的设置
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setAlpha(128);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        //加载图片
        normalBitmap = ImageLoader.getBitmap(context, "ll_stand_patternindicator_grid_normal");
        focusedBitmap = ImageLoader.getBitmap(context, "ll_stand_patternindicator_grid_focused");
        // The cell size comes from the normal bitmap and is used for the focused one too.
        cellBitmapWidth = normalBitmap.getWidth();
        cellBitmapHeight = normalBitmap.getHeight();
    }

    public LockIndicator(Context context) {
        this(context, null);
    }

    private Bitmap loadBitmap(int id) {
        Bitmap result;
        Context mcontext = getContext();
        Resources mresources = mcontext.getResources();
        result = BitmapFactory.decodeResource(mresources, id);
        return result;
    }

    /**
     * Translate the list of Cells to the compact string form for storage.
     * Useful for initial the LockPatternView with a previously saved pattern.
     *
     * @see #stringToPattern(String)
     */
    public static String patternToString(List pattern) {
        if (pattern == null) {
            return "";
        }
        final int patternSize = pattern.size();

        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            PatternCell cell = (PatternCell) pattern.get(i);
            // Each cell becomes one byte, row * 3 + column, in 0..8. For example, row 1, column 2
            // gives 5. An empty list gives an empty string.
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        return new String(res);
    }

    /**
     * Reverse of {@link #patternToString}.
     */
    public static List stringToPattern(String string) {
        List result = new ArrayList();

        // Values 0..8 are single-byte ASCII, so they keep their value through the String round
        // trip. Byte 5 gives row 1, column 2.
        final byte[] bytes = string.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            result.add(PatternCell.of((int) b / 3, (int) b % 3));
        }
        return result;
    }

    /**
     * Clear the pattern.
     */
    private void clearPattern() {
        pattern.clear();
        clearChecked();
        invalidate();
    }

    /**
     * Reset all view state.
     */
    public void reset() {
        clearPattern();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final ArrayList pattern = this.pattern;
        final int count = pattern.size();
        final boolean[][] cellPattern = cellChecked;

        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setAlpha(128);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        if (displayMode == LockPatternView.DisplayMode.Animate) {
            // Example with 4 cells: a cycle is 1000 ms, and at 650 ms into it numCircles is 3.
            final int oneCycle = (count + 1) * STEP_DURATION_MS;
            final int spotInCycle = (int) (SystemClock.elapsedRealtime() - animationStartTime) % oneCycle;
            final int numCircles = spotInCycle / STEP_DURATION_MS;

            clearChecked();
            for (int i = 0; i < numCircles; i++) {
                final PatternCell cell = (PatternCell) pattern.get(i);
                cellPattern[cell.getRow()][cell.getColumn()] = true;
            }

            // Draw the dot that's currently in the process of animating, if
            // we're not currently between cycles
            final boolean needToUpdateInProgressPoint = numCircles > 0
                    && numCircles < count;

            if (needToUpdateInProgressPoint) {
                // Example: 50 ms into a 200 ms step gives 0.25 of the way from cell numCircles - 1
                // to cell numCircles.
                final float percentageOfNextCircle =
                        ((float) (spotInCycle % STEP_DURATION_MS)) / STEP_DURATION_MS;

                final PatternCell currentCell = (PatternCell)pattern.get(numCircles - 1);
                final float centerX = getCellX(currentCell.column);
                final float centerY = getCellY(currentCell.row);
                final PatternCell nextCell = (PatternCell)pattern.get(numCircles);
                final float dx = percentageOfNextCircle *
                        (getCellX(nextCell.column) - centerX);
                final float dy = percentageOfNextCircle *
                        (getCellY(nextCell.row )- centerY);
                currentX = centerX + dx;
                currentY = centerY + dy;
            }
            // Requests another frame so the animation keeps running while in Animate mode.
            invalidate();
        }

        linePaint.setStrokeWidth(strokeWidth);
        final Path currentPath = pathBuffer;
        currentPath.rewind();

        // draw the path (unless stealth mode)
        final boolean drawPath = (!stealthMode || displayMode == LockPatternView.DisplayMode.Wrong);

        if (drawPath) {
            boolean anyCircles = false;
            for (int i = 0; i < count; i++) {
                PatternCell cell = (PatternCell)pattern.get(i);

                // only draw the part of the pattern stored in
                // the lattice
                if (cellPattern[cell.row][cell.column] == false) {
                    break;
                }
                anyCircles = true;

                float centerX = getCellX(cell.column);
                float centerY = getCellY(cell.row);
                if (i == 0) {
                    currentPath.moveTo(centerX, centerY);
                } else {
                    currentPath.lineTo(centerX, centerY);
                }
            }

            // add last in progress section
            if ((drawFinalSegment || this.displayMode == LockPatternView.DisplayMode.Animate) && anyCircles) {
                currentPath.lineTo(currentX, currentY);
            }
            // draw the path of the pattern
            canvas.drawPath(currentPath, linePaint);
        }

        float cellWidth = this.cellWidth;
        float cellHeight = this.cellHeight;
        float pathWidth = cellWidth * pathWidthFactor;
        linePaint.setStrokeWidth(pathWidth * 0.5f);

        // draw the circles
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();

        for (int i = 0; i < 3; i++) {
            float topY = paddingTop + i * (cellBitmapWidth + horizontalSpacing);
            for (int j = 0; j < 3; j++) {
                float leftX = paddingLeft + j * (cellBitmapHeight + verticalSpacing);
                drawCell(canvas, (int) leftX, (int) topY, cellPattern[i][j]);
            }
        }

        // Restore the previous flag
        final boolean oldFlag = (bitmapPaint.getFlags() & Paint.FILTER_BITMAP_FLAG) != 0;
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setFilterBitmap(oldFlag); // restore bitmap filtering
    }

    private float getCellX(int column) {
        // Centres three bitmaps and three spacings within gridWidth. Example: gridWidth 180,
        // bitmap 40, spacing 6 gives 90 - 138 / 2 = 21.
        float _margin = (float) gridWidth / 2 - ((float) cellBitmapWidth * 3 + horizontalSpacing * 3) / 2;
        // The trailing + column adds 1 px per column.
        return (float) getPaddingLeft() + _margin + (float) cellBitmapWidth / 2 + horizontalSpacing * (float) column
                + (float) cellBitmapWidth * column + column;
    }

    private float getCellY(int row) {
        // Y has no centring margin. It subtracts 1 px per row plus 0.5.
        return (float) getPaddingTop() + (float) cellBitmapHeight / 2 + verticalSpacing * (float) row + (float) cellBitmapHeight * row
                - (float) row - 0.5f;
    }

    private void drawCell(Canvas canvas, int leftX, int topY, boolean partOfPattern) {
        Bitmap _temp = partOfPattern ? focusedBitmap : normalBitmap;
        // Every cell is shifted by the same integer offset. Example: cellWidth 60, bitmap 40,
        // spacing 6 gives 90 - 69 = 21.
        int x = (int) (leftX + ((int) cellWidth * 3 / 2 - ((int) cellBitmapWidth * 3 + horizontalSpacing * 3) / 2));
        canvas.drawBitmap(_temp, x, 0 + topY, bitmapPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // Width is the smaller spec size. Height ignores the spec: 75 for 1184 or 1280, 110 for
        // 1920, 120 above that, otherwise 60.
        int viewWidth = Math.min(width, height);
        if (screenHeight == 1184.0F || screenHeight == 1280.0F) {
            measuredHeight = 75;
        } else if (screenHeight == 1920.0F) {
            measuredHeight = 110;
        } else if (screenHeight > 1920.0F) {
            measuredHeight = 120;
        }
        setMeasuredDimension(viewWidth, measuredHeight);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Restoring replaces the pattern and marks all of its cells checked.
        setPattern(stringToPattern(ss.getPatternString()));
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState, patternToString(pattern));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        final int width = w - getPaddingLeft() - getPaddingRight();
        // These sizes exist only after the first layout. Before it, gridWidth and cellWidth are 0.
        cellWidth = (float) width / 3;
        gridWidth = (float) width;

        final int height = h - getPaddingTop() - getPaddingBottom();
        cellHeight = (float) height / 3;
    }

    public void setDisplayMode(LockPatternView.DisplayMode displayMode) {
        this.displayMode = displayMode;
        if (displayMode == LockPatternView.DisplayMode.Animate) {
            // Animate needs at least one cell, since the first cell seeds the moving point.
            if (pattern.size() == 0) {
                throw new IllegalStateException("you must have a pattern to "
                        + "animate if you want to set the display mode to animate");
            }
            animationStartTime = SystemClock.elapsedRealtime();
            final PatternCell first = (PatternCell) pattern.get(0);
            currentX = getCellX(first.getColumn());
            currentY = getCellY(first.getRow());
            // onDraw re-checks cells step by step during the animation.
            clearChecked();
        }
        invalidate();
    }

    /**
     * Rows and columns must be 0..2, or the cellChecked lookup throws. Every cell of the new
     * pattern starts checked.
     */
    public void setPattern(List pattern) {
        this.pattern.clear();
        this.pattern.addAll(pattern);
        clearChecked();
        for (Object cell : pattern) {
            PatternCell patternCell = (PatternCell) cell;
            cellChecked[patternCell.getRow()][patternCell.getColumn()] = true;
        }

        invalidate();
    }

    private void clearChecked() {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                cellChecked[i][j] = false;
            }
        }

    }

    /**
     * The parcelable for saving and restoring the indicator's pattern.
     */
    private static class SavedState extends BaseSavedState {

        /**
         * Pattern in patternToString form, one byte per cell.
         */
        private final String patternString;

        /**
         * Constructor called from {@link LockIndicator#onSaveInstanceState}
         */
        private SavedState(Parcelable superState, String patternString) {
            super(superState);
            this.patternString = patternString;
        }

        public String getPatternString() {
            return patternString;
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            super(in);
            patternString = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(patternString);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
