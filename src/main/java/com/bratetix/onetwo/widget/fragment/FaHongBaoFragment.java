/*
 * A form for sending a HongBao. It collects a count, a total in the app's balance unit, an
 * optional message and a toggle for an extra service, then hands them to a HongBaoListener. The
 * lifecycle hooks inflate the layout, bind views, fill labels from App config and wire the click
 * and text listeners. onFindView must run before the other hooks, because they use the bound
 * fields. Confirm and the charge row both end by clicking iv_back programmatically, so the
 * listener's onCancel runs after every send or charge as well as after a plain back tap.
 */
package com.bratetix.onetwo.widget.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.module.personal.balance.MyBalanceActivity;

public class FaHongBaoFragment extends BaseFragment {

    private LinearLayout parentLL;
    private TextView tv_mintip;
    private TextView tv_totalunit;
    private TextView tv_current;
    private TextView tv_servicetip;
    private ImageView iv_back;
    private TextView tv_confirm;
    private TextView tv_yue;
    /**
     * The selected state of this row is the only place the service choice is kept: onClick toggles
     * it, and confirm reads it as needService.
     */
    private LinearLayout serviceLL;
    private EditText et_msg;

    /**
     * This may be null until setListener is called. Every call is guarded; with no listener,
     * confirm skips all validation and only triggers iv_back.
     */
    private HongBaoListener listener;
    private EditText et_total;
    private EditText et_count;
    private LinearLayout chargeLL;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_fahongbao);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        parentLL = (LinearLayout) findViewById(R.id.parentLL);
        tv_mintip = (TextView) findViewById(R.id.tv_mintip);
        tv_totalunit = (TextView) findViewById(R.id.tv_totalunit);
        tv_current = (TextView) findViewById(R.id.tv_current);
        tv_servicetip = (TextView) findViewById(R.id.tv_servicetip);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_yue = (TextView) findViewById(R.id.tv_yue);
        serviceLL = (LinearLayout) findViewById(R.id.serviceLL);
        chargeLL = (LinearLayout) findViewById(R.id.chargeLL);
        et_msg = (EditText) findViewById(R.id.et_msg);
        et_total = (EditText) findViewById(R.id.et_total);
        et_count = (EditText) findViewById(R.id.et_count);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        tv_yue.setText(App.getApp().getUserInfo().balance);
        // The literal 10 in this tip must stay equal to the lower bound that confirm enforces on
        // the total, because confirm shows this text as its toast.
        tv_mintip.setText(getResources().getString(R.string.HongBao_txt_13) + "10" + App.getApp().getAppConfig().balance_name);
        tv_totalunit.setText(App.getApp().getAppConfig().balance_name);
        tv_current.setText(getResources().getString(R.string.HongBao_txt_17) + App.getApp().getAppConfig().balance_name);
        // The service tip is built by concatenation: the price from config, then the balance unit,
        // wrapped in parentheses between two string resources.
        tv_servicetip.setText("(" + getResources().getString(R.string.HongBao_txt_11) + App.getApp().getAppConfig().quanfu_hongbao_price + App.getApp().getAppConfig().balance_name + getResources().getString(R.string.HongBao_txt_12) + ")");
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        // parentLL is registered so it takes taps, but onClick has no case for its id, so only
        // super.onClick sees them.
        parentLL.setOnClickListener(this);
        serviceLL.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        chargeLL.setOnClickListener(this);
        et_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is read from the field, not from s. The setText calls below re-enter
                // this watcher, but "1" and "500" are already inside the range, so the second pass
                // changes nothing and the recursion stops.
                String count = et_count.getText().toString();
                try {
                    int i_count = Integer.parseInt(count);
                    // This clamps the count to 1..500. Typing "0" becomes "1", and "800" becomes
                    // "500".
                    if (i_count <= 0) {
                        et_count.setText("1");
                    } else if (i_count > 500) {
                        et_count.setText("500");
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.serviceLL:
                // This toggles selection on each tap. The row's drawable state, not a separate
                // flag, records whether the service is wanted.
                serviceLL.setSelected(!serviceLL.isSelected());
                break;
            case R.id.chargeLL:
                // After opening the balance screen, the form closes itself through iv_back so that
                // onCancel fires.
                MyBalanceActivity.startFrom(getContext(), null);
                iv_back.callOnClick();
                break;
            case R.id.tv_confirm:
                if (listener != null) {

                    String count = et_count.getText().toString();

                    String total = et_total.getText().toString();
                    String msg = et_msg.getText().toString();
                    boolean needService = serviceLL.isSelected();
                    // Returning here skips the iv_back click at the end of the case, so the form
                    // stays open for the user to correct the input.
                    if (TextUtils.isEmpty(count)||TextUtils.isEmpty(total)) {
                        showToastShort(getResources().getString(R.string.HongBao_tip_1));
                        return;
                    }
                    try {
                        long l_total=Long.parseLong(total);
                        // A total below the minimum is reset in the field and the send is
                        // abandoned. For example, "5" becomes "10", the min tip is shown, and
                        // nothing is sent.
                        if(l_total<10){// 最低发10个
                            total="10";
                            et_total.setText("10");
                            showToastShort(tv_mintip.getText().toString());
                            return;
                        }

                    }catch (Exception e){
                        showToastShort(getResources().getString(R.string.HongBao_tip_1));
                        return;
                    }
                    if (TextUtils.isEmpty(msg)) {
                        // With no message typed, the field's hint text is sent in its place, so
                        // msg is never empty as long as a hint is set.
                        msg = et_msg.getHint().toString();
                    }

                    listener.onSend(count, total, needService, msg);
                }
                // This runs after a send and also when there is no listener, closing the form
                // through the back handler.
                iv_back.callOnClick();
                break;
        }
    }

    public void notifyBalance() {
        // This guard lets callers refresh the balance before onFindView has bound tv_yue; such
        // calls do nothing.
        if (tv_yue != null) {
            tv_yue.setText(App.getApp().getUserInfo().balance);
        }
    }

    public interface HongBaoListener {
        void onCancel();

        void onSend(String count, String total, boolean needService, String msg);
    }

    public void setListener(HongBaoListener listener) {
        this.listener = listener;
    }
}
