package com.bratetix.onetwo.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseDialog;

import java.util.Calendar;

import lib.util.DateUtil;

/**
 * Picks a day. The listener gets the day as epoch milliseconds (time of day kept from the date
 * it opened on) and as "yyyy-MM-dd".
 */
public class DateDialog extends BaseDialog {

    public interface OnDateSelectListener {
        void onDateSelected(long time, String date);
    }

    private DatePicker dp_date;
    private TextView tv_cancel;
    private TextView tv_confirm;
    private long date = DateUtil.currentTimeMillis();
    private OnDateSelectListener listener;

    public DateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_date);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        dp_date = (DatePicker) findViewById(R.id.dp_date);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        showDate();
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initWindow(0.9f, 0, Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);
            calendar.set(dp_date.getYear(), dp_date.getMonth(), dp_date.getDayOfMonth());
            date = calendar.getTimeInMillis();
            if (listener != null) {
                listener.onDateSelected(date, DateUtil.formatTime(date, "yyyy-MM-dd"));
            }
        }
        dismiss();
    }

    /**
     * The day the picker shows next, in epoch milliseconds.
     */
    public void setDate(long date) {
        this.date = date;
        showDate();
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    private void showDate() {
        if (dp_date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);
            dp_date.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
    }
}
