package lib.wheelview.one.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One centred line of text in a WheelView; the wheel colours it when it is the selected row.
 */
public class WheelItemView extends TextView {

    public WheelItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setTextColor(WheelView.TEXT_COLOR);
    }
}
