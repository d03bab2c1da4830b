/*
 * Recharge screen for the user's balance. It shows the current balance, a three-column grid of six
 * preset RMB amounts and a field for a custom whole-number amount, and it converts RMB to "shell"
 * units using RATE. The user picks a preset or types an amount, then picks WeChat or Alipay.
 * checkPay stores the chosen amount in payRMB and opens an H5 payment page in WebActivity. Preset
 * selection flags in mBalances, payRMB and mPayMode are the state shared between the listeners and
 * the payment methods. The balance text is redrawn on each UserInfo event received through
 * EventBus.
 */
package com.bratetix.onetwo.module.personal.balance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.alipay.AliPayActivity;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.entity.AppConfig;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.llpay.LLPayHelper;
import com.bratetix.onetwo.llpay.PayOrder;
import com.bratetix.onetwo.module.personal.record.BalanceRecordActivity;
import com.bratetix.onetwo.pojo.pay.AliPayResponse;
import com.bratetix.onetwo.pojo.pay.LLPayResponse;
import com.bratetix.onetwo.pojo.pay.WxPayResponse;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.bratetix.onetwo.widget.view.MyRecyclerView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.recyclerview.AutoMeasureGrideLayoutManager;
import lib.util.NumberUtil;
import lib.util.PhoneUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBalance1Activity extends BaseActivity {

    /**
     * What code that llPay passes to LLPayHelper, and which mLLHandler matches to handle the
     * payment result.
     */
    private final static int LL_PAY = 0;
    private final static int PAY_WX = 0, PAY_ALI = 1;
    /**
     * RMB-to-shell multiplier; 10 unless the app config supplies a non-zero chongzhi_bili.
     */
    private double RATE = 10;
    private ImageView iv_back;
    private TextView tv_bill;
    private TextView tv_chargebalance;
    private MyRecyclerView rv_list;
    private TextView tv_confirm;
    private TextView tv_kefu;
    private EditText et_rmb;
    private TextView input_shell;
    private TextView tv_balance;
    private ArrayList<Balance> mBalances;
    private BalanceAdapter mAdapter;
    private String payRMB;
    /**
     * Grid cell width in pixels, set to a third of the screen width in afterOnCreate.
     */
    private int mItemSize;
    /**
     * Click listeners cached by adapter position, so rebinding a cell reuses its listener instead
     * of creating a new one.
     */
    private HashMap<Integer, ItemClickListener> mUserInfoListeners;

    private String RMB_BEFORE;
    private int tColorOn, tColorNo, tColorNo1;
    private IWXAPI WXApi;
    private LinearLayout wxLL;
    private LinearLayout aliLL;
    /**
     * Payment channel checkPay dispatches on; selectWxPay and selectAliPay switch it and the
     * highlighted row together.
     */
    private int mPayMode = PAY_WX;

    /**
     * Receives the LLPay result as a JSON string in msg.obj and turns ret_code into a toast.
     */
    private Handler mLLHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LL_PAY:
                    String strRet = (String) msg.obj;
                    try {
                        JSONObject objContent = new JSONObject(strRet);
                        String retCode = objContent.optString("ret_code");
                        String retMsg = objContent.optString("ret_msg");
                        // "0000" is a success toast; "2008" toasts only when result_pay is
                        // PROCESSING; any other code shows ret_msg with the code.
                        if ("0000".equals(retCode)) {
                            showToastShort("支付成功，交易状态码：" + retCode);
                        } else if ("2008".equals(retCode)) {
                            String resultPay = objContent.optString("result_pay");
                            if ("PROCESSING".equalsIgnoreCase(resultPay)) {
                                showToastShort(retMsg + "交易状态码：" + retCode);
                            }
                        } else {
                            showToastShort(retMsg + "交易状态码：" + retCode);
                        }
                    } catch (JSONException e) {
                        showToastShort("交易失败");
                    }
                    break;
            }
        }

    };


    /**
     * A non-null intent is reused and only retargeted to this activity, so any extras it already
     * holds reach the new screen.
     */
    public static void startFrom(final Context context, final Intent from) {
        Intent intent;
        if (from == null) {
            intent = new Intent(context, MyBalance1Activity.class);
        } else {
            intent = from;
            intent.setClass(context, MyBalance1Activity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mybalance1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mItemSize = DisplayUtil.getDisplayMetrics(this).widthPixels / 3;
        RMB_BEFORE = getResources().getString(R.string.Balance_txt_5);
        tColorOn = getResources().getColor(R.color.balance_txt_on);
        tColorNo = getResources().getColor(R.color.common_txt_0);
        tColorNo1 = getResources().getColor(R.color.common_txt_2);

        // The rate must be settled before initList runs, because each Balance computes its shell
        // value from RATE when it is built.
        AppConfig mAppConfig = App.getApp().getAppConfig();
        if (mAppConfig != null) {
            double mrate = mAppConfig.chongzhi_bili;
            // A zero rate from the config is ignored so amounts never convert to zero shells.
            // Example: chongzhi_bili 5 turns the 30 RMB preset into 150 shells.
            if (mrate != 0) {
                RATE = mrate;
            }
        }
        initList();
        showBalance();
        // WeChat is highlighted as the default channel, matching the initial mPayMode.
        selectWxPay();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_chargebalance = (TextView) findViewById(R.id.tv_chargebalance);
        tv_bill = (TextView) findViewById(R.id.tv_bill);
        rv_list = (MyRecyclerView) findViewById(R.id.rv_list);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_kefu = (TextView) findViewById(R.id.tv_kefu);
        et_rmb = (EditText) findViewById(R.id.et_rmb);
        input_shell = (TextView) findViewById(R.id.input_shell);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        wxLL = (LinearLayout) findViewById(R.id.wxLL);
        aliLL = (LinearLayout) findViewById(R.id.aliLL);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);

        // The label reads the config directly, with no null check like the one in afterOnCreate.
        tv_chargebalance.setText(App.getApp().getAppConfig().balance_name + "：");

    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        tv_bill.setOnClickListener(this);
        tv_kefu.setOnClickListener(this);
        aliLL.setOnClickListener(this);
        wxLL.setOnClickListener(this);
        et_rmb.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Keeps the shell preview in step with the typed amount. Example: "30" at RATE 10
            // shows "300".
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(et_rmb.getText().toString())) {
                    input_shell.setText("");
                } else {
                    try {
                        // Only whole numbers parse, so input such as "12.5" or "12a" blanks the
                        // preview.
                        long rmb = Long.parseLong(et_rmb.getText().toString());
                        input_shell.setText(NumberUtil.format(rmb * RATE, "0"));
                    } catch (NumberFormatException e) {
                        input_shell.setText("");
                    }
                    // A custom amount replaces any preset selection
                    for (Balance mBalance : mBalances) {
                        mBalance.setSelected(false);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                checkPay();
                break;
            case R.id.tv_bill:
                // Opens the balance record screen with argument 0.
                BalanceRecordActivity.startFrom(this, 0);
                break;
            case R.id.tv_kefu:
                // Dials the support number from the app config.
                PhoneUtil.dial(this, App.getApp().getAppConfig().kefu_phone_number);
                break;
            case R.id.wxLL:
                selectWxPay();
                break;
            case R.id.aliLL:
                selectAliPay();
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Drops the cached item listeners along with the screen.
        clearItemListener();
        super.onDestroy();
    }

    /**
     * Builds the six fixed presets. The list is never changed afterwards, so a position always
     * maps to the same Balance.
     */
    private void initList() {
        mBalances = new ArrayList<>();
        mBalances.add(new Balance(10));
        mBalances.add(new Balance(30));
        mBalances.add(new Balance(100));
        mBalances.add(new Balance(300));
        mBalances.add(new Balance(500));
        mBalances.add(new Balance(1000));

        // The first preset (10 RMB) starts selected, so confirming without touching anything pays
        // 10.
        mBalances.get(0).setSelected(true);
        mAdapter = new BalanceAdapter(this, mBalances);
        rv_list.setLayoutManager(new AutoMeasureGrideLayoutManager(this, 3));
        rv_list.setAdapter(mAdapter);
    }

    private void showBalance() {
        UserInfo self = App.getApp().getUserInfo();
        // Shows the balance string from the cached UserInfo as is.
        tv_balance.setText(self.balance);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for fresh user info on every resume; the displayed balance changes when a UserInfo
        // event reaches onUserInfoChange.
        getSelfUserInfo();
    }

    /**
     * Delivered on the main thread, so the TextView can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChange(UserInfo info) {
        showBalance();
    }

    /**
     * Marks WeChat as the channel and paints its row with the highlight colour and the Alipay row
     * white.
     */
    private void selectWxPay() {
        mPayMode = PAY_WX;
        wxLL.setBackgroundColor(getResources().getColor(R.color.balance_txt_on));
        aliLL.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    /**
     * Mirror of selectWxPay for Alipay.
     */
    private void selectAliPay() {
        mPayMode = PAY_ALI;
        wxLL.setBackgroundColor(Color.parseColor("#ffffff"));
        aliLL.setBackgroundColor(getResources().getColor(R.color.balance_txt_on));
    }

    /**
     * Settles payRMB and starts the H5 payment for the current channel. The first selected preset
     * wins; otherwise the trimmed typed text is used.
     */
    private void checkPay() {
        Balance balance = null;
        for (Balance mBalance : mBalances) {
            if (mBalance.isSelected()) {
                balance = mBalance;
                break;
            }
        }

        // No preset chosen: use the amount typed by the user
        if (balance == null) {
            payRMB = et_rmb.getText().toString().trim();
            // Empty input shows Balance_txt_1 and stops with no request.
            if (TextUtils.isEmpty(payRMB)) {
                showToastShort(getResources().getString(R.string.Balance_txt_1));
                return;
            } else {
                long rmb;
                try {
                    rmb = Long.parseLong(payRMB);
                } catch (NumberFormatException e) {
                    showToastShort(getResources().getString(R.string.Balance_txt_2));
                    return;
                }
                if (rmb >= 500000) {
                    showToastShort(getResources().getString(R.string.Balance_txt_2));
                    return;
                }
            }
        } else {
            // Presets are doubles, so String.valueOf gives a decimal form. Example: the 10 preset
            // yields "10.0", while a typed "10" is sent as "10".
            payRMB = String.valueOf(balance.getRmb());
        }

        if (mPayMode == PAY_WX) {
           wxH5Pay();
        } else if (mPayMode == PAY_ALI) {
            aliH5Pay();
        }
    }

    /**
     * Holds the shell count, RMB label and balance-name views of one grid cell.
     */
    private class BalanceViewHolder extends RecyclerView.ViewHolder {
        public TextView shellText;
        public TextView rmbText;
        public TextView balanceNameText;

        public BalanceViewHolder(View itemView) {
            super(itemView);
            shellText = (TextView) itemView.findViewById(R.id.tv_shell);
            rmbText = (TextView) itemView.findViewById(R.id.tv_rmb);
            balanceNameText = (TextView) itemView.findViewById(R.id.tv_balancename);
        }
    }


    /**
     * Grid adapter over mBalances that inflates item_blance_grid and paints each cell according to
     * its selection flag.
     */
    private class BalanceAdapter extends BaseAdapter {

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((BalanceViewHolder) holder, position);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return newViewHolder(parent, itemView, viewType);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_blance_grid, parent, false);
        }

        protected BalanceViewHolder newViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new BalanceViewHolder(itemView);
        }

        /**
         * Sizes the cell to a third of the screen width with 0.8 of that as its height. Example: a
         * 1080 px screen gives 360 x 288 cells.
         */
        protected void bindItem(BalanceViewHolder holder, int position) {
            holder.itemView.getLayoutParams().width = mItemSize;
            holder.itemView.getLayoutParams().height = (int) (mItemSize * 0.8f);
            holder.balanceNameText.setText(App.getApp().getAppConfig().balance_name);
            Balance balance = (Balance) getItem(position);
            // A selected cell uses tColorOn for all three texts; an unselected one uses tColorNo
            // for the RMB text and tColorNo1 for the others.
            if (balance.isSelected()) {
                holder.rmbText.setTextColor(tColorOn);
                holder.shellText.setTextColor(tColorOn);
                holder.balanceNameText.setTextColor(tColorOn);
            } else {
                holder.rmbText.setTextColor(tColorNo);
                holder.shellText.setTextColor(tColorNo1);
                holder.balanceNameText.setTextColor(tColorNo1);
            }

            double shell = balance.getShell();
            double rmb = balance.getRmb();
            holder.shellText.setText(NumberUtil.format(shell, "0"));
            // The RMB text is prefixed with the Balance_txt_5 string.
            holder.rmbText.setText(RMB_BEFORE + NumberUtil.format(rmb, "0"));

            // Reuses the listener cached for this position.
            holder.itemView.setOnClickListener(addItemListener(position, balance));
        }

        public BalanceAdapter(Context context, ArrayList<Balance> list) {
            super(context, list);
        }
    }

    /**
     * Lazily creates the cache, then returns the listener for the position. The listener keeps the
     * Balance it was first built with, which stays correct because the list never changes.
     */
    private ItemClickListener addItemListener(int position, Balance balance) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        ItemClickListener listener = mUserInfoListeners.get(position);
        if (listener == null) {
            listener = new ItemClickListener(balance);
            mUserInfoListeners.put(position, listener);
        }
        return listener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }


    /**
     * Selects one preset exclusively and previews its shell amount.
     */
    private class ItemClickListener implements View.OnClickListener {
        private Balance balance;

        public ItemClickListener(Balance balance) {
            this.balance = balance;
        }


        @Override
        public void onClick(View v) {
            for (Balance mBalance : mBalances) {
                mBalance.setSelected(false);
            }
            balance.setSelected(true);
            // Redraws the grid so only the chosen cell shows the highlight colours.
            mAdapter.notifyDataSetChanged();
            // Clearing the field fires the text watcher's empty branch, which blanks input_shell.
            et_rmb.setText("");

            // Must run after the setText above, otherwise the watcher would blank the preview just
            // written. Example: the 100 preset at RATE 10 shows "1000".
            input_shell.setText(NumberUtil.format(balance.getRmb() * RATE, "0"));
        }
    }

    /**
     * One preset amount. rmb and shell are kept consistent through RATE by whichever setter runs
     * last.
     */
    private class Balance implements Serializable {

        public Balance() {

        }

        public Balance(double rmb) {
            setRmb(rmb);
        }

        private boolean selected;

        private double shell;
        private double rmb;

        public double getShell() {
            return shell;
        }

        /**
         * Derives rmb from a shell count. Example: 250 shells at RATE 10 give 25.0 RMB.
         */
        public void setShell(long l) {
            this.shell = l;
            rmb = this.shell / RATE;
        }

        public double getRmb() {
            return rmb;
        }

        /**
         * RATE is read at call time, so a later change of RATE does not update existing items.
         */
        public void setRmb(double rmb) {
            this.rmb = rmb;
            shell = this.rmb * RATE;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Native WeChat payment: posts payRMB to the server and turns the signed order in the reply
     * into a PayReq sent to WeChat.
     */
    private void wxPay() {
        // The WeChat API object is created and registered once, then reused on later calls.
        if (WXApi == null) {
            String APP_ID = "YOUR_WX_APP_ID";
            WXApi = WXAPIFactory.createWXAPI(this, APP_ID);
            WXApi.registerApp(APP_ID);
        }

        HttpClient.ActionParam params = new HttpClient.ActionParam();
        params.addParam("amount", payRMB);
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/charge/wx/android?", params, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String body) {
                try {
                    WxPayResponse response = new Gson().fromJson(body, WxPayResponse.class);

                    // Any code other than "200" shows getApi_msg given the Balance_tip_1 text.
                    if (response.getApi_code().equals("200")) {
                        PayReq req = new PayReq();
                        req.appId = response.appid;
                        req.partnerId = response.partnerid;
                        req.prepayId = response.prepayid;
                        req.nonceStr = response.noncestr;
                        req.timeStamp = response.timestamp;
                        req.packageValue = response.packageValue;
                        req.sign = response.sign;
                        WXApi.sendReq(req);
                    } else {
                        showToastShort(response.getApi_msg(getResources().getString(R.string.Balance_tip_1)));
                    }

                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    /**
     * WeChat H5 payment: builds a query string and opens the payment page in WebActivity.
     */
    private void wxH5Pay() {
        HttpClient.ActionParam params = new HttpClient.ActionParam();
        String selefid = App.getApp().getUserInfo().usernumber;
        // extra joins the user number and amount with an underscore. Example: user 123 paying "30"
        // gives "123_30".
        params.addParam("extra", selefid + "_" + payRMB);
        params.addParam("from", "android");
        params.addParam("type", "weixin");
        params.addParam("amount", payRMB);
        ArrayList<RequestParam.ParamKV> paramKVs = params.getParams();
        // Build the query string for the H5 payment page
        String paramString = "";
        // Joins the pairs in insertion order as key=value separated by "&", for example
        // extra=123_30&from=android&type=weixin&amount=30.
        for (int i = 0; i < paramKVs.size(); i++) {

            RequestParam.ParamKV paramKV = paramKVs.get(i);
            if (i == 0) {
                paramString += (paramKV.getKey() + "=" + paramKV.getValue());
            } else {
                paramString += "&" + (paramKV.getKey() + "=" + paramKV.getValue());
            }
        }

        Intent intent = new Intent();
        String url = ApiUrls.mainHostResolved + "w11/goto/h5pay?" + paramString;
        intent.putExtra("url", url);
        WebActivity.startFrom(MyBalance1Activity.this, intent);

    }

    /**
     * Native Alipay payment: posts payRMB and, on "200", hands the returned order fields and
     * payRMB to AliPayActivity as extras.
     */
    private void aliPay() {
        HttpClient.ActionParam params = new HttpClient.ActionParam();
        params.addParam("amount", payRMB);
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/charge/zfb/android?", params, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String body) {
                try {
                    AliPayResponse response = new Gson().fromJson(body, AliPayResponse.class);

                    if (response.getApi_code().equals("200")) {
                        Intent intent = new Intent(MyBalance1Activity.this, AliPayActivity.class);

                        intent.putExtra("body", response.info_order);
                        intent.putExtra("orderid", response.orderid);
                        intent.putExtra("notifyurl", response.notify_url);
                        intent.putExtra("partner", response.partner);
                        intent.putExtra("private", response.private_key);
                        intent.putExtra("seller", response.seller_email);
                        intent.putExtra("price", payRMB);

                        startActivity(intent);
                    } else {
                        // A non-200 reply shows getApi_msg given Balance_tip_1; a parse failure
                        // shows the JSON-error toast.
                        showToastShort(response.getApi_msg(getResources().getString(R.string.Balance_tip_1)));
                    }

                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    /**
     * Same query-string page as wxH5Pay, with type set to alipay.
     */
    private void aliH5Pay() {
        HttpClient.ActionParam params = new HttpClient.ActionParam();
        String selefid = App.getApp().getUserInfo().usernumber;
        params.addParam("extra", selefid + "_" + payRMB);
        params.addParam("from", "android");
        params.addParam("type", "alipay");
        params.addParam("amount", payRMB);
        ArrayList<RequestParam.ParamKV> paramKVs = params.getParams();
        // Build the query string for the H5 payment page
        String paramString = "";
        for (int i = 0; i < paramKVs.size(); i++) {

            RequestParam.ParamKV paramKV = paramKVs.get(i);
            if (i == 0) {
                paramString += (paramKV.getKey() + "=" + paramKV.getValue());
            } else {
                paramString += "&" + (paramKV.getKey() + "=" + paramKV.getValue());
            }
        }

        Intent intent = new Intent();
        String url = ApiUrls.mainHostResolved + "w11/goto/h5pay?" + paramString;
        intent.putExtra("url", url);
        WebActivity.startFrom(MyBalance1Activity.this, intent);
    }

    /**
     * LLPay payment: posts payRMB, copies the signed order fields into a PayOrder and passes it to
     * LLPayHelper.
     */
    private void llPay() {
        HttpClient.ActionParam params = new HttpClient.ActionParam();
        params.addParam("amount", payRMB);
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/charge/ll/android?", params, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String body) {
                try {
                    Gson gson = new Gson();
                    LLPayResponse response = gson.fromJson(body, LLPayResponse.class);
                    if (response.getApi_code().equals("200")) {
                        PayOrder req = new PayOrder();
                        req.setApp_request(response.getApp_request());
                        req.setBusi_partner(response.getBusi_partner());
                        req.setDt_order(response.getDt_order());
                        req.setNo_order(response.getNo_order());
                        req.setInfo_order(response.getInfo_order());
                        req.setName_goods(response.getName_goods());
                        req.setNotify_url(response.getNotify_url());
                        req.setSign_type(response.getSign_type());
                        req.setValid_order(response.getValid_order());
                        req.setUser_id(response.getUser_id());
                        req.setMoney_order(response.getMoney_order());
                        req.setRisk_item(response.getRisk_item());
                        req.setOid_partner(response.getOid_partner());
                        req.setSign(response.getSign());
                        // The order is handed to the helper as a Gson JSON string, not as an
                        // object.
                        String contents = gson.toJson(req);
                        LLPayHelper payHelper = new LLPayHelper();
                        // Passes mLLHandler with code 0, the LL_PAY value the handler matches.
                        payHelper.pay(contents, mLLHandler, 0, MyBalance1Activity.this, false);
                    } else {
                        showToastShort(response.getApi_msg(getResources().getString(R.string.Balance_tip_1)));
                    }

                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }
}
