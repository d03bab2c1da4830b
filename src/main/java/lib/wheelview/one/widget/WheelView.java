package lib.wheelview.one.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import lib.wheelview.one.adapter.BaseWheelAdapter;

/**
 * A picker wheel: a ListView showing wheelSize rows whose middle row is the selection. Scrolling
 * snaps to whole rows. A wheel joined to another refills it from joinData whenever its own
 * selection changes (e.g. province wheel -> city wheel).
 */
public class WheelView<T> extends ListView {
    static final int TEXT_COLOR = 0xff999999;

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T item);
    }

    public static class WheelViewStyle {
        public int backgroundColor = Color.TRANSPARENT;
        public int selectedTextColor = 0xff333333;
    }

    private final int itemHeight;
    private final Paint linePaint = new Paint();
    private int wheelSize = 3;
    private BaseWheelAdapter<T> wheelAdapter;
    private List<T> data;
    private WheelViewStyle style = new WheelViewStyle();
    private OnWheelItemSelectedListener<T> listener;
    private int current = -1;
    private T currentItem;
    private WheelView joinedWheel;
    private Map<?, ? extends List> joinData;

    /**
     * The wheel's own rows: half a wheel of empty rows above and below the data, so the first and
     * last item can reach the middle. Data row i is the middle one when row i is at the top.
     */
    private final BaseAdapter rows = new BaseAdapter() {
        @Override
        public int getCount() {
            int count = wheelAdapter == null ? 0 : wheelAdapter.getCount();
            return count == 0 ? 0 : count + wheelSize / 2 * 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            int index = position - wheelSize / 2;
            return index < 0 || index >= wheelAdapter.getCount() ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getItemViewType(position) == 1
                    ? (convertView != null ? convertView : new View(getContext()))
                    : wheelAdapter.getView(position - wheelSize / 2, convertView, parent);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
            return view;
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        linePaint.setColor(0xffdddddd);
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        setDivider(null);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setAdapter(rows);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    snap();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                refreshColors();
            }
        });
    }

    /**
     * Number of visible rows; odd, so one row is in the middle.
     */
    public void setWheelSize(int size) {
        wheelSize = size;
        rows.notifyDataSetChanged();
        requestLayout();
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        wheelAdapter = adapter;
        adapter.setData(data);
        rows.notifyDataSetChanged();
    }

    public void setWheelData(List<T> list) {
        data = list;
        if (wheelAdapter != null) {
            wheelAdapter.setData(list);
            rows.notifyDataSetChanged();
        }
        int count = list == null ? 0 : list.size();
        setSelection(Math.max(0, Math.min(current, count - 1)));
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        setBackgroundColor(style.backgroundColor);
        refreshColors();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Moves the data item at position to the middle row.
     */
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        select(position);
    }

    public T getSelectionItem() {
        return currentItem;
    }

    /**
     * The wheel refilled from joinData when this wheel's selection changes.
     */
    public void join(WheelView wheel) {
        joinedWheel = wheel;
    }

    /**
     * Lists for the joined wheel, keyed by this wheel's items.
     */
    public void joinData(Map<?, ? extends List> data) {
        joinData = data;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * wheelSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float top = itemHeight * (wheelSize / 2);
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }

    private void snap() {
        View first = getChildAt(0);
        if (first == null || data == null || data.isEmpty()) {
            return;
        }
        int top = first.getTop();
        int position = getFirstVisiblePosition();
        if (-top > itemHeight / 2) {
            position++;
            smoothScrollBy(itemHeight + top, 100);
        } else if (top != 0) {
            smoothScrollBy(top, 100);
        }
        select(Math.min(position, data.size() - 1));
    }

    @SuppressWarnings("unchecked")
    private void select(int position) {
        T item = data == null || position < 0 || position >= data.size() ? null : data.get(position);
        if (position == current && item == currentItem) {
            return;
        }
        current = position;
        currentItem = item;
        if (item == null) {
            return;
        }
        if (listener != null) {
            listener.onItemSelected(position, item);
        }
        if (joinedWheel != null && joinData != null) {
            joinedWheel.setWheelData(joinData.get(item));
            joinedWheel.setSelection(0);
        }
    }

    private void refreshColors() {
        int middle = getHeight() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                boolean selected = child.getTop() <= middle && child.getBottom() > middle;
                ((TextView) child).setTextColor(selected ? style.selectedTextColor : TEXT_COLOR);
            }
        }
    }
}
