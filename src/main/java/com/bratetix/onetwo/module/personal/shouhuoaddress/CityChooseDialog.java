/*
 * Shows a bottom-anchored dialog with one wheel of strings to pick from. The host passes the list
 * with setCities: if the views do not exist yet, the list is stored and applied in onInitViews; if
 * they do, it goes to the wheel at once. The wheel's listener tracks the highlighted item in
 * selectedCity, a confirm click sends it to OnCitySelectedListener, and any click closes the
 * dialog.
 */
package com.bratetix.onetwo.module.personal.shouhuoaddress;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseDialog;

import java.util.ArrayList;

import lib.wheelview.one.adapter.BaseWheelAdapter;
import lib.wheelview.one.widget.WheelView;

public class CityChooseDialog extends BaseDialog {
    private TextView tvCancel;
    private TextView tvConfirm;
    private WheelView wheelView;
    /**
     * Created lazily, at whichever point first has both the wheel view and a list.
     */
    private CityWheelAdapter cityAdapter;
    /**
     * Always holds the current wheel item, so confirm reports it without scrolling.
     */
    private String selectedCity;

    public CityChooseDialog(@NonNull Context context) {
        super(context);
    }

    public CityChooseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected CityChooseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_siglecity);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        // The wheel shows five rows.
        wheelView.setWheelSize(5);
        if (cities != null) {
            if (cityAdapter == null) {
                cityAdapter = new CityWheelAdapter(getOwnerContext());
                wheelView.setWheelAdapter(cityAdapter);
            }
            wheelView.setWheelData(cities);
            // Selection is reset to the first entry so selectedCity matches what the wheel shows
            // before any scroll.
            selectedCity = cities.get(0);
            wheelView.setSelection(0);
        }
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = getContext().getResources().getColor(R.color.transparent);
        style.selectedTextColor = getContext().getResources().getColor(R.color.city_select_on);
        wheelView.setStyle(style);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        wheelView = (WheelView) findViewById(R.id.wv_city);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        super.afterOnCreate(savedInstanceState);
        initWindow(1, 0, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        wheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String o) {
                selectedCity = o;
            }
        });
    }

    /**
     * Only confirm reports a value, and only when a listener is set. Every click, confirm or
     * cancel, then closes the dialog.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (listener != null) {
                    listener.onCitySelected(selectedCity);
                }
                break;
        }

        cancel();
    }

    private ArrayList<String> cities;

    /**
     * Before the views exist, this only stores the list for onInitViews. Afterwards, it swaps the
     * wheel data and re-reads the selection so that confirm reports an item from the new list, not
     * the old one.
     */
    public void setCities(ArrayList<String> data) {
        cities = data;

        if (wheelView != null) {
            if (cityAdapter == null) {
                cityAdapter = new CityWheelAdapter(getOwnerContext());
                wheelView.setWheelAdapter(cityAdapter);
            }
            wheelView.setWheelData(cities);
            selectedCity = (String) wheelView.getSelectionItem();
        }
    }

    /**
     * Receives the chosen string at whatever level the host is filling.
     */
    public interface OnCitySelectedListener {
        void onCitySelected(String city);
    }

    private OnCitySelectedListener listener;

    public void setOnCitySelectedListener(OnCitySelectedListener l) {
        listener = l;
    }

    /**
     * Shows each string as is, with no formatting.
     */
    private class CityWheelAdapter extends BaseWheelAdapter<String> {

        public CityWheelAdapter(Context context) {
            super(context);
        }

        @Override
        public String getItemText(String item) {
            return item;
        }
    }
}
