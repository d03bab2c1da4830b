/*
 * Shows two linked wheels, provinces and their cities, and reports the chosen pair to an
 * OnCityPickedListener on confirm. Callers supply the data through setData, either before the
 * dialog is created or after; afterOnCreate and setData both attach adapters and link the wheels,
 * so either order works. Selection is tracked in selectedProvince and selectedCity, which start at
 * the first entries and are updated by the wheels' item-selected listeners.
 */
package com.bratetix.onetwo.module.personal.edit;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseDialog;
import com.bratetix.onetwo.db.city.CityTable;
import com.bratetix.onetwo.db.city.ProvinceTable;

import java.util.ArrayList;
import java.util.HashMap;

import lib.wheelview.one.adapter.BaseWheelAdapter;
import lib.wheelview.one.widget.WheelItemView;
import lib.wheelview.one.widget.WheelView;

public class CityPickerDialog extends BaseDialog {

    private WheelView provinceWheel;
    private WheelView cityWheel;

    private TextView cancelText;
    private TextView confirmText;

    private ArrayList<ProvinceTable> provinces;
    /**
     * Keyed by the same ProvinceTable objects held in provinces; the city lookup depends on those
     * keys matching.
     */
    private HashMap<ProvinceTable, ArrayList<CityTable>> citiesByProvince;

    /**
     * Hold the current wheel choice and are passed to the listener on confirm.
     */
    private ProvinceTable selectedProvince;
    private CityTable selectedCity;

    private OnCityPickedListener pickListener;

    public CityPickerDialog(@NonNull Context context) {
        super(context);
    }

    public CityPickerDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected CityPickerDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_city);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Five rows are visible on each wheel.
        provinceWheel.setWheelSize(5);
        cityWheel.setWheelSize(5);

        // When setData has not been called yet, the wheels are left without adapters or data until
        // it is.
        if (provinces != null) {
            provinceWheel.setWheelAdapter(new ProvinceWheelAdapter(getOwnerContext()));
            cityWheel.setWheelAdapter(new CityWheelAdapter(getOwnerContext()));
            provinceWheel.setWheelData(provinces);

            // Requires a non-empty province list and a non-empty city list for the first province,
            // since get(0) is called on both.
            selectedProvince = provinces.get(0);
            provinceWheel.setSelection(0);

            cityWheel.setWheelData(citiesByProvince.get(selectedProvince));
            selectedCity = citiesByProvince.get(selectedProvince).get(0);
            cityWheel.setSelection(0);

            // Links the city wheel to the province wheel through the map, so city data is taken
            // from the entry for the chosen province.
            provinceWheel.join(cityWheel);
            provinceWheel.joinData(citiesByProvince);
        }

        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = getContext().getResources().getColor(R.color.transparent);
        style.selectedTextColor = getContext().getResources().getColor(R.color.city_select_on);
        provinceWheel.setStyle(style);
        cityWheel.setStyle(style);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        confirmText = (TextView) findViewById(R.id.tv_confirm);
        provinceWheel = (WheelView) findViewById(R.id.wv_province);
        cityWheel = (WheelView) findViewById(R.id.wv_city);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        initWindow(1f, 0f, 80);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);

        // Each wheel updates only its own field; the city list itself follows the province through
        // the join set up earlier.
        provinceWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<ProvinceTable>() {
            @Override
            public void onItemSelected(int position, ProvinceTable item) {
                selectedProvince = item;
            }
        });

        cityWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<CityTable>() {
            @Override
            public void onItemSelected(int position, CityTable item) {
                selectedCity = item;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Confirm notifies only when a listener is set; every click, confirm or cancel, then
        // closes the dialog with cancel().
        if (id == R.id.tv_confirm && pickListener != null) {
            pickListener.onCityPicked(selectedProvince, selectedCity);
        }
        cancel();
    }

    /**
     * Stores the data and, if the views already exist, attaches fresh adapters and links the
     * wheels again; before creation it only stores the data for afterOnCreate to use.
     */
    public void setData(ArrayList<ProvinceTable> provinces, HashMap<ProvinceTable, ArrayList<CityTable>> citiesByProvince) {
        this.provinces = provinces;
        this.citiesByProvince = citiesByProvince;
        if (provinceWheel != null) {
            provinceWheel.setWheelAdapter(new ProvinceWheelAdapter(getOwnerContext()));
            cityWheel.setWheelAdapter(new CityWheelAdapter(getOwnerContext()));
            provinceWheel.setWheelData(this.provinces);

            selectedProvince = this.provinces.get(0);
            provinceWheel.setSelection(0);

            cityWheel.setWheelData(this.citiesByProvince.get(selectedProvince));
            selectedCity = this.citiesByProvince.get(selectedProvince).get(0);
            cityWheel.setSelection(0);

            provinceWheel.join(cityWheel);
            provinceWheel.joinData(this.citiesByProvince);
        }
    }

    public interface OnCityPickedListener {
        void onCityPicked(ProvinceTable pro, CityTable city);
    }

    /**
     * Builds its own row views, reusing convertView when the wheel passes one back.
     */
    private class ProvinceWheelAdapter extends BaseWheelAdapter<ProvinceTable> {

        private Context context;

        public ProvinceWheelAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getItemView(int index, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = new WheelItemView(context);
            }

            ProvinceTable pro = getItem(index);
            WheelItemView tv = (WheelItemView) convertView;
            tv.setText(pro.name);

            return convertView;
        }
    }

    private class CityWheelAdapter extends BaseWheelAdapter<CityTable> {

        public CityWheelAdapter(Context context) {
            super(context);
        }

        /**
         * Gives only the row text and leaves the row view to BaseWheelAdapter.
         */
        @Override
        public String getItemText(CityTable city) {
            return city.name;
        }
    }

    public void setOnCityPickedListener(OnCityPickedListener pickListener) {
        this.pickListener = pickListener;
    }
}
