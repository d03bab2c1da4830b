package com.zenbevio.secure.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenbevio.secure.images.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture lock view
 */
public class LockPatternView extends View {

	private final static boolean DEBUG = false;

	static final int HIT_SLOP = 25;

	private static final int SEGMENT_DURATION_MS = 700; // Time it takes for
														// the playback animation
	// to complete one line segment

	public static enum DisplayMode {

		/** The pattern was entered correctly **/
		Correct,

		/** Animation mode **/
		Animate,

		/** The pattern was wrong **/
		Wrong

	}

	public interface OnPatternListener {

		/** When the gesture starts **/
		void onPatternStart();

		/** When the gesture is cleared **/
		void onPatternCleared();

		/** As the gesture slides through the grid **/
		void onPatternCellAdded(List pattern);

		/** When the gesture is completed **/
		void onPatternDetected(List pattern);

	}

	private boolean drawingFlag = false;

	private Paint bitmapPaint = new Paint();

	private Bitmap normalBitmap;
	private Bitmap touchBitmap;
	private int bitmapWidth;
	private int bitmapHeight;

	private ArrayList pattern = new ArrayList(9);
	/** Whether each cell of the grid is part of the pattern **/
	private boolean[][] cellUsed = new boolean[3][3]; // allows for setPattern which bypasses UI

	private long animationStartTime; // the system time at which the current animation started

	private float liveX = -1f;
	private float liveY = -1f;

	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean enabled = true;
	private boolean stealthMode = false;
	private boolean tactileFeedback = true; // is tactile feedback enabled?
	private boolean inputActive = true; // capture the event occurred

	private OnPatternListener listener;

	private Paint pathPaint = new Paint();
	private float cellWidth;
	private float cellHeight;

	private float hitFactor = 0.5f; 
	private float hitSizeScale = 0.6f; // To identify points inside the scope of the square size factor, the default 0.6

	private float strokeWidth = 20.0f;
	private final Path linePath = new Path(); // Lines
	private final Rect invalidateRect = new Rect();

	/**
	 * View of the GestureView
	 * 
	 * @param context
	 */
	public LockPatternView(Context context) {
		this(context, null);
	}

	/**
	 * View of the GestureView
	 * 
	 * @param context
	 * @param attrs
	 */
	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setClickable(true);

		pathPaint.setAntiAlias(true);
		pathPaint.setDither(true);
		pathPaint.setColor(0xaafe5000);
		pathPaint.setAlpha(128);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		
		// Initialize the image resources
		normalBitmap = ImageLoader.getBitmap(context, "ll_stand_pattern_grid_normal");
		touchBitmap = ImageLoader.getBitmap(context, "ll_stand_pattern_grid_touch");

		bitmapWidth = normalBitmap.getWidth();
		bitmapHeight = normalBitmap.getHeight();
	}

	/**Gets the row position correspond to y**/
	private int rowForY(float y) {
		
		final float square = cellHeight;
		final float innerBoxSize = square * hitSizeScale;
		final float boxOffset = getPaddingTop() + (square - innerBoxSize) / 2f;

		for (int i = 0; i < 3; i++) {
			final float boxTop = i * square + boxOffset;
			if (y >= boxTop && y <= boxTop + innerBoxSize) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @param resId
	 */
	private Bitmap loadBitmap(final int resId) {
		final android.content.res.Resources r = getContext().getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(r, resId);
		return bitmap;
	}

	/**
	 * Hit test; if a cell is hit, the cell lying between it and the last cell of the pattern is added first
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	private PatternCell findCellAt(float x, float y) {
		
		PatternCell curCell = detectCellAt(x, y);

		// If the cell is checked, then fill in the cell between the front of the cell and the cell
		if (curCell != null) {

			ArrayList patternArray = pattern;
			PatternCell lastCell;
			final int patternSize = patternArray.size();

			if (!patternArray.isEmpty()) {
				lastCell = (PatternCell) patternArray.get(patternSize - 1);
				int dRow = curCell.row - lastCell.row;
				int dColumn = curCell.column - lastCell.column;

				int mRow = lastCell.row;
				int mColumn = lastCell.column;

				if (Math.abs(dRow) == 2 && Math.abs(dColumn) != 1) {
					mRow += dRow > 0 ? 1 : -1;
				}
				if (Math.abs(dColumn) == 2 && Math.abs(dRow) != 1) {
					mColumn += dColumn > 0 ? 1 : -1;
				}

				lastCell = PatternCell.of(mRow, mColumn);
			} else {
				lastCell = null;
			}

			if (lastCell != null) {
				if (!cellUsed[lastCell.row][lastCell.column]) {
					addCell(lastCell);
				}
			}
			// Cell adding
			addCell(curCell);

			// Whether the tactile feedback  
			if (tactileFeedback) {
				// no haptic feedback is performed
			}

			return curCell;
		}
		return null;
	}

	/**
	 * @param canvas
	 * @param left
	 * @param top
	 * @param partOfPattern
	 */
	private void drawCell(Canvas canvas, int left, int top, boolean partOfPattern) {
		Bitmap bitmap;
		if (!partOfPattern || (stealthMode && displayMode != DisplayMode.Wrong)) {
			bitmap = normalBitmap;
		} else if (inputActive || displayMode == DisplayMode.Correct || displayMode == DisplayMode.Animate) {
			bitmap = touchBitmap;
		} else if (displayMode == DisplayMode.Wrong) {
			bitmap = touchBitmap;
		} else {
			throw new IllegalStateException("unknown display mode " + displayMode);
		}

		int offsetX = (int) ((cellWidth - bitmapWidth) / 2);
		int offsetY = (int) ((cellHeight - bitmapHeight) / 2);

		canvas.drawBitmap(bitmap, left + offsetX, top + offsetY, bitmapPaint);
	}

	/**
	 * Cell adding
	 * 
	 * @param cell
	 */
	private void addCell(PatternCell cell) {
		// Has been checked
		cellUsed[cell.getRow()][cell.getColumn()] = true;

		// Add to the area array unlocked
		pattern.add(cell);

		if (listener != null) {
			listener.onPatternCellAdded(pattern);
		}
	}

	/**
	 * Gets the X of the center of a column
	 * 
	 * @param column
	 * @return
	 */
	private float columnCenterX(int column) {
		return getPaddingLeft() + column * cellWidth + cellWidth / 2f;
	}

	/**
	 * Gets the column location corresponding to X
	 * 
	 * @param x
	 * @return
	 */
	private int columnForX(float x) {

		final float square = cellWidth;

		final float innerBoxSize = square * hitSizeScale;
		final float boxOffset = getPaddingLeft() + (square - innerBoxSize) / 2f;

		for (int i = 0; i < 3; i++) {
			final float boxLeft = i * square + boxOffset;

			if (x >= boxLeft && x <= boxLeft + innerBoxSize) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the unused cell at the given position, or null if no unused cell is hit.
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	private PatternCell detectCellAt(float x, float y) {
		int row = rowForY(y);
		if (row < 0) {
			return null;
		}
		int column = columnForX(x);
		if (column < 0) {
			return null;
		}
		if (cellUsed[row][column]) {
			return null;
		}

		return PatternCell.of(row, column);
	}

	/**
	 * Get the Y corresponding to a line of points
	 * 
	 * @param row
	 * @return
	 */
	private float rowCenterY(int row) {
		return getPaddingTop() + row * cellHeight + cellHeight / 2f;
	}

	/**
	 * Reset gesture
	 */
	private void resetPattern() {
		pattern.clear();
		clearCellStates();
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	/**
	 * Cleanup Cell state
	 */
	private void clearCellStates() {
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				cellUsed[i][j] = false;
			}
		}
	}

	// Public Methods
	/**
	 * Set the pattern and display mode to display
	 * 
	 * @param displayMode
	 * @param pattern
	 */
	public void setPattern(DisplayMode displayMode, List pattern) {
		this.pattern.clear();
		this.pattern.addAll(pattern);
		clearCellStates();

		final int patternSize = pattern.size();
		PatternCell cell;
		for (int i = 0; i < patternSize; i++) {
			cell = (PatternCell) pattern.get(i);
			cellUsed[cell.getRow()][cell.getColumn()] = true;
		}

		setDisplayMode(displayMode);
	}

	/**
	 * Gets whether they are in the stealth mode
	 * 
	 * @return
	 */
	public boolean isStealthMode() {
		return stealthMode;
	}

	/**
	 * Gets whether they are in the tactile feedback
	 * 
	 * @return
	 */
	public boolean isTactileFeedbackEnabled() {
		return tactileFeedback;
	}

	/**
	 * Clean up Pattern
	 */
	public void clearPattern() {
		resetPattern();
	}

	/**
	 * Disable input
	 */
	public void disableInput() {
		enabled = false;
	}

	/**
	 * Enable input
	 */
	public void enableInput() {
		enabled = true;
	}

	/**
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		final ArrayList patternArray = pattern;
		final int count = patternArray.size();
		final boolean[][] cellUse = this.cellUsed;

		if (displayMode == DisplayMode.Animate) {
			// Offset gestures, horizontal and vertical
			float drawX;
			float drawY;

			// Calculate the index of key frames
			// 更新线所在部分的位置
			final int elapsed = (int) (SystemClock.elapsedRealtime() - animationStartTime);
			final int countAll = count + 1;
			final int count2x = countAll * SEGMENT_DURATION_MS;
			final int mod2x = (int) (elapsed % count2x);
			final int moldx = mod2x / SEGMENT_DURATION_MS;

			clearCellStates();
			PatternCell currentPatt = null;
			boolean anyCircles = false;

			for (int i = 0; i < moldx; i++) {
				currentPatt = (PatternCell) patternArray.get(i);
				cellUse[currentPatt.getRow()][currentPatt.getColumn()] = true;
				anyCircles = true;
			}

			// draw the in-progress segment
			if (anyCircles && moldx > 0 && moldx < count) {

				PatternCell patternCell = null;
				PatternCell last=null;
				

				final float percentageOfNext = (mod2x % SEGMENT_DURATION_MS) / (float) SEGMENT_DURATION_MS;
				last = (PatternCell) patternArray.get(moldx - 1);
				float startX = columnCenterX(last.column);
				float startY = rowCenterY(last.row);

				patternCell = (PatternCell) patternArray.get(moldx);
				float endX = columnCenterX(patternCell.column);
				float endY = rowCenterY(patternCell.row);
				
				// renew the position of line in animation mode
				drawX = startX + ((endX - startX) * percentageOfNext);
				drawY = startY + ((endY - startY) * percentageOfNext);
				liveX = drawX;
				liveY = drawY;
			}

			invalidate();
		}

		final float cellWidth = this.cellWidth;
		final float cellHeight = this.cellHeight;
		final float hitFactor=this.hitFactor;

		final Paint pathPaint = this.pathPaint;
		pathPaint.setStrokeWidth(strokeWidth);

		final Path path = linePath;
		path.rewind();

		// The Draw Gird
		final int paddingTop = getPaddingTop();
		final int paddingLeft = getPaddingLeft();
		int curLeft, curTop;
		for (int i = 0; i < 3; i++) {
			curTop = (int) (paddingTop + i * cellHeight);
			for (int j = 0; j < 3; j++) {
				curLeft = (int) (paddingLeft + j * cellWidth);
				drawCell(canvas, curLeft, curTop, cellUse[i][j]);
			}
		}

		final boolean drawPath = (!stealthMode || displayMode == DisplayMode.Wrong);

		if (drawPath) {
			boolean anyCircles = false;
			float lastX;
			float lastY;
			PatternCell currentPatt;
			// Draw lines through the centers of the cells
			for (int i = 0; i < count; i++) {
				currentPatt = (PatternCell) patternArray.get(i);

				if (!cellUse[currentPatt.row][currentPatt.column]) {
					break;
				}
				anyCircles = true;

				lastX = columnCenterX(currentPatt.column);
				lastY = rowCenterY(currentPatt.row);

				if (i == 0) {
					path.moveTo(lastX, lastY);
				} else {
					path.lineTo(lastX, lastY);
				}
			}

			// add last in progress section
			if ((inputActive || displayMode == DisplayMode.Animate) && anyCircles) {
				path.lineTo(liveX, liveY);
			}

			canvas.drawPath(path, pathPaint);
		}

		boolean filterBitmap = (bitmapPaint.getFlags() & Paint.FILTER_BITMAP_FLAG) != 0;
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setFilterBitmap(filterBitmap); // restore
	}

	/**
	 * 处理Measure
	 * 
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = View.MeasureSpec.getSize(widthMeasureSpec);
		final int height = View.MeasureSpec.getSize(heightMeasureSpec);
		final int minSize = Math.min(width, height);
		setMeasuredDimension(minSize, minSize);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		final LockPatternView.SavedState ss = (LockPatternView.SavedState) state;
		// Restore the super's state
		super.onRestoreInstanceState(ss.getSuperState());
		setPattern(LockPatternView.DisplayMode.Correct, LockIndicator.stringToPattern(ss.getPattern()));
		displayMode = DisplayMode.values()[ss.getDisplayModeOrdinal()];
		enabled = ss.isInputEnabled();
		stealthMode = ss.isStealthModeState();
		tactileFeedback = ss.isTactileFeedbackState();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		final String gestureString = LockIndicator.patternToString(pattern);
		return new LockPatternView.SavedState(superState,gestureString,displayMode.ordinal(),enabled,stealthMode,tactileFeedback);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Size of each of the 3x3 cells
		this.cellWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
		this.cellHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
	}

	/**
	 * @param event
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (!enabled) {
			return false;
		}

		if (!isEnabled()) {
			return false;
		}

		PatternCell cell;
		final float x = event.getX();
		final float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			resetPattern();
			cell = findCellAt(x, y);
			if (cell != null && listener != null) {
				inputActive = true;
				displayMode = DisplayMode.Correct;
				listener.onPatternStart();
			} else if (listener != null) {
				inputActive = false;
				listener.onPatternCleared();
			}
			if (cell != null) {
				float centerX = columnCenterX(cell.column);
				float centerY = rowCenterY(cell.row);

				float xOffset = cellWidth / 2f;
				float yOffset = cellHeight / 2f;

				invalidate((int) (centerX - xOffset), (int) (centerY - yOffset), (int) (centerX + xOffset), (int) (centerY + yOffset));
			}

			liveX = x;
			liveY = y;

			return true;

		case MotionEvent.ACTION_UP:

			if (!pattern.isEmpty() && listener != null) {
				inputActive = false;
				listener.onPatternDetected(pattern);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_MOVE:

			final int patternSizePreHitDetect = pattern.size();
			cell = findCellAt(x, y);
			final int patternSize = pattern.size();

			if (cell != null && listener != null && patternSize == 1) {
				inputActive = true;
				listener.onPatternStart();
			}

			// Only redraw when the touch point has moved noticeably
			if (Math.abs(x - liveX) + Math.abs(y - liveY) > cellWidth * 0.01f) {
				float oldX = liveX;
				float oldY = liveY;
				liveX = x;
				liveY = y;

				if (!inputActive || patternSize <= 0) {
					invalidate();
				} else {
					
					final ArrayList pattern = this.pattern;
					final float fixedBoxSize = cellWidth * hitFactor*0.5f;
					PatternCell patternCell = (PatternCell) pattern.get(patternSize - 1);
					float left2, top2, right2, bottom2;

					float centerX = columnCenterX(patternCell.column);
					float centerY = rowCenterY(patternCell.row);

					if (centerX < x) {
						left2 = centerX;
						right2 = x;
					} else {
						right2 = centerX;
						left2 = x;
					}

					if (centerY < y) {
						top2 = centerY;
						bottom2 = y;
					} else {
						bottom2 = centerY;
						top2 = y;
					}

					// Invalidate between the pattern's last cell and the previous location
					Rect invalidateRect = this.invalidateRect;
					invalidateRect.set((int) (left2 - fixedBoxSize), (int) (top2 - fixedBoxSize), (int) (right2 + fixedBoxSize), (int) (bottom2 + fixedBoxSize));

					if (centerX < oldX) {
						left2 = centerX;
						right2 = oldX;
					} else {
						left2 = oldX;
						right2 = centerX;
					}

					if (centerY < oldY) {
						top2 = centerY;
						bottom2 = oldY;
					} else {
						top2 = oldY;
						bottom2 = centerY;
					}

					invalidateRect.union((int) (left2 - fixedBoxSize), (int) (top2 - fixedBoxSize), (int) (right2 + fixedBoxSize), (int) (bottom2 + fixedBoxSize));

					// Invalidate between the pattern's new cell and the pattern's previous cell
					if (cell != null) {
						final float width = cellWidth / 2.0f;
						final float height = cellHeight / 2.0f;

						centerX = columnCenterX(cell.column);
						centerY = rowCenterY(cell.row);

						if (patternSize >= 2) {
							patternCell = (PatternCell) pattern.get(patternSize - 1 - (patternSize - patternSizePreHitDetect));
							final float centerXOld = columnCenterX(patternCell.column);
							final float centerYOld = rowCenterY(patternCell.row);

							if (centerX < centerXOld) {
								left2 = centerX;
								right2 = centerXOld;
							} else {
								left2 = centerXOld;
								right2 = centerX;
							}

							if (centerY < centerYOld) {
								top2 = centerY;
								bottom2 = centerYOld;
							} else {
								top2 = centerYOld;
								bottom2 = centerY;
							}
						} else {
							left2 = centerX;
							right2 = centerX;
							top2 = centerY;
							bottom2 = centerY;
						}

						invalidateRect.set((int) (left2 - width), (int) (top2 - height), (int) (right2 + width), (int) (bottom2 + height));
					}

					invalidate(invalidateRect);

				}
			}

			return true;
		case MotionEvent.ACTION_CANCEL:
			resetPattern();
			if (listener != null) {
				inputActive = false;
				listener.onPatternCleared();
			}
			return true;
		}
		return false;
	}

	/**
	 * @param displayMode
	 */
	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		if (displayMode == DisplayMode.Animate) {
			if (pattern.size() == 0) {
				throw new IllegalStateException("you must have a pattern to " + "animate if you want to set the display mode to animate");
			}
			animationStartTime = SystemClock.elapsedRealtime();
			final PatternCell first = (PatternCell) pattern.get(0);
			liveX = columnCenterX(first.getColumn());
			liveY = rowCenterY(first.getRow());
			clearCellStates();
		}
		invalidate();
	}

	/**<strong>Is enabled stealth mode </strong><br/>
	 * */
	public void setInStealthMode(boolean stealthMode) {
		this.stealthMode = stealthMode;
	}

	/**
	 * @param onPatternListener
	 */
	public void setOnPatternListener(LockPatternView.OnPatternListener onPatternListener) {
		this.listener = onPatternListener;
	}

	/**<strong>enabled or disabled tactile feedback </strong>
	 * @param tactileFeedbackEnabled
	 */
	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		this.tactileFeedback = tactileFeedbackEnabled;
	}

	/**
	 * Saved state of the view
	 */
	private static class SavedState extends BaseSavedState {

		private final String pattern;
		private final int displayMode;
		private final boolean inputEnabled;
		private final boolean stealthMode;
		private final boolean tactileFeedback;

		/**
		 * Constructor called from {@link LockPatternView#onSaveInstanceState()}
		 */
		private SavedState(Parcelable superState, String gestureString, int displayMode, boolean inputEnabled, boolean stealthMode, boolean tactileFeedback) {
			super(superState);
			this.pattern = gestureString;
			this.displayMode = displayMode;
			this.inputEnabled = inputEnabled;
			this.stealthMode = stealthMode;
			this.tactileFeedback = tactileFeedback;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(this.pattern);
			dest.writeInt(this.displayMode);
			dest.writeValue(this.inputEnabled);
			dest.writeValue(this.stealthMode);
			dest.writeValue(this.tactileFeedback);
		}

		/**
		 * Constructor called from {@link #CREATOR}
		 */
		private SavedState(Parcel in) {
			super(in);
			this.pattern = in.readString();
			this.displayMode = in.readInt();
			this.inputEnabled = (Boolean) in.readValue(null);
			this.stealthMode = (Boolean) in.readValue(null);
			this.tactileFeedback = (Boolean) in.readValue(null);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		public String getPattern() {
			return pattern;
		}

		public int getDisplayModeOrdinal() {
			return displayMode;
		}

		public boolean isInputEnabled() {
			return inputEnabled;
		}

		public boolean isStealthModeState() {
			return stealthMode;
		}

		public boolean isTactileFeedbackState() {
			return tactileFeedback;
		}
	}

}
