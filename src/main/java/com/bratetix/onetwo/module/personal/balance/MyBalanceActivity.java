/*
 * Shows the user's balance and lets them top it up, either by picking one of four preset amounts
 * or by typing a whole amount, then choosing a payment channel. Preset rows and the typed field
 * exclude each other: clicking a row empties the field, and typing clears every row's selection.
 * checkPay copies whichever choice is active into payRMB, which every pay method then reads. The
 * dialog routes to the H5 flows, which open a built URL in WebActivity; the other pay methods post
 * the amount and pass the server reply to the WeChat SDK, AliPayActivity or LLPayHelper.
 */
package com.bratetix.onetwo.module.personal.balance;

import android.content.Context;
import android.content.Intent;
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
import com.bratetix.onetwo.widget.dialog.PayTypeDialog;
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
import lib.recyclerview.AutoMeasureLinearLayoutManager;
import lib.util.NumberUtil;
import lib.util.PhoneUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBalanceActivity extends BaseActivity {

    private ImageView iv_back;
    private MyRecyclerView rv_list;

    private ArrayList<Balance> mBalances;
    private BalanceAdapter mAdapter;
    /**
     * One click listener per adapter position, created on first bind and reused; each keeps the
     * Balance it was built with, which holds because the list of rows never changes after
     * initList.
     */
    private HashMap<Integer, BalanceClickListener> mUserInfoListeners;
    private PayTypeDialog payTypeDialog;
    private IWXAPI WXApi;

    private TextView tv_chargebalance;
    private TextView tv_bill;
    private TextView tv_confirm;
    private TextView tv_kefu;//客服
    private EditText et_rmb;
    private TextView input_shell;
    private TextView tv_balance;

    /**
     * Set only by checkPay and read by every pay method, so a pay method must run after checkPay.
     * A preset of 30 is stored as "30.0" through String.valueOf(double), while typed text such as
     * "50" is kept as typed.
     */
    private String payRMB;
    private String RMB_BEFORE;
    /**
     * Shell units per currency unit. It defaults to 10 and is replaced in afterOnCreate by a
     * nonzero chongzhi_bili from AppConfig.
     */
    private double RATE = 10;
    private static final int LL_PAY = 0;

    /**
     * Receives the LLPayHelper result as a JSON string under message code LL_PAY. "0000" shows the
     * success toast with the code. "2008" shows ret_msg and the code only when result_pay equals
     * PROCESSING in any letter case, and shows nothing otherwise. Any other code shows ret_msg and
     * the code. Text that is not valid JSON shows the failure toast.
     */
    private Handler mLLHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LL_PAY) {
                String result = (String) msg.obj;
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    String ret_code = jsonResult.optString("ret_code");
                    String ret_msg = jsonResult.optString("ret_msg");
                    if ("0000".equals(ret_code)) {
                        showToastShort("支付成功，交易状态码：" + ret_code);
                    } else if ("2008".equals(ret_code)) {
                        String result_pay = jsonResult.optString("result_pay");
                        if ("PROCESSING".equalsIgnoreCase(result_pay)) {
                            showToastShort(ret_msg + "交易状态码：" + ret_code);
                        }
                    } else {
                        showToastShort(ret_msg + "交易状态码：" + ret_code);
                    }


                } catch (JSONException e) {
                    showToastShort("交易失败");
                }

            }
        }
    };

    /**
     * A caller's intent is retargeted at this activity so its extras come along; a null intent is
     * replaced by a fresh one.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, MyBalanceActivity.class);
        } else {
            intent.setClass(context, MyBalanceActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mybalance);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with unregister in onDestroy; EventBus requires the class to keep at least one
        // @Subscribe method for this call to succeed, here onUserInfoChange.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Label prefix that bindItem puts before each row's amount.
        RMB_BEFORE = getResources().getString(R.string.Balance_txt_5);
        AppConfig ac = App.getApp().getAppConfig();
        if (ac != null) {
            double r = ac.chongzhi_bili;
            // A zero ratio is ignored and the default of 10 is kept; otherwise every shell count
            // would become 0.
            if (r != 0) {
                RATE = r;
            }
        }
        // Must run after RATE is settled, because each Balance computes its shell count once, when
        // it is constructed.
        initList();
        showBalance();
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
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        tv_chargebalance.setText(App.getApp().getAppConfig().balance_name + "：");

    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        tv_bill.setOnClickListener(this);
        tv_kefu.setOnClickListener(this);
        et_rmb.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Previews the typed amount in shell units: "25" with RATE 10 shows "250". Input
                // that is empty, not a number or outside the long range blanks the preview.
                if (TextUtils.isEmpty(et_rmb.getText().toString()))
                    input_shell.setText("");
                else {
                    try {
                        long edit = Long.parseLong(et_rmb.getText().toString());
                        input_shell.setText(NumberUtil.format(edit * RATE, "0"));
                    } catch (NumberFormatException e) {
                        input_shell.setText("");
                    }
                    // Any nonempty text deselects every preset so checkPay falls back to the typed
                    // amount. Empty text skips this on purpose: a row click calls
                    // et_rmb.setText(""), which fires this watcher, and must not lose the
                    // selection it just made.
                    for (Balance b: mBalances) {
                        b.setSelected(false);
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
            case R.id.tv_bill:
                BalanceRecordActivity.startFrom(this, 0);
                break;
            case R.id.tv_confirm:
                checkPay();
                break;
            case R.id.tv_kefu:
                // 一键拨打客服电话
                PhoneUtil.dial(this, App.getApp().getAppConfig().kefu_phone_number);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        // Drops the cached per-row listeners together with the Balance objects they hold.
        clearItemListener();
        super.onDestroy();
    }

    /**
     * Four presets of 3, 30, 300 and 3000, each paired with amount × RATE shell; at RATE 10 the
     * row for 30 shows 300.
     */
    private void initList() {
        mBalances = new ArrayList<>();
        mBalances.add(new Balance(3));
        mBalances.add(new Balance(30));
        mBalances.add(new Balance(300));
        mBalances.add(new Balance(3000));
        mAdapter = new BalanceAdapter(this, mBalances);

        rv_list.setLayoutManager(new AutoMeasureLinearLayoutManager(this));
        rv_list.setAdapter(mAdapter);
    }

    /**
     * Reads the balance string from the UserInfo cached in App; it runs at startup and again on
     * every UserInfo event.
     */
    private void showBalance() {
        UserInfo selfInfo = App.getApp().getUserInfo();


        tv_balance.setText(selfInfo.balance);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSelfUserInfo();
    }

    /**
     * Delivered on the main thread because it updates a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChange(UserInfo userInfo) {
        showBalance();
    }

    /**
     * 检查支付信息
     */
    private void checkPay() {

        // A selected preset takes precedence over the typed text, and the first selected row wins.
        // Typed input must parse as an int below 500000: "499999" passes, while "500000" or "12.5"
        // shows the Balance_txt_2 toast and no dialog opens.
        Balance pay_balance = null;

        for (Balance b: mBalances) {
            if (b.isSelected()) {
                pay_balance = b;
                break;
            }

        }

        if (pay_balance == null) {
            payRMB = et_rmb.getText().toString().trim();
            if (TextUtils.isEmpty(payRMB)) {
                showToastShort(getResources().getString(R.string.Balance_txt_1));
                return;
            }

            int pay;
            try {
                pay = Integer.parseInt(payRMB);
            } catch (NumberFormatException e) {
                showToastShort(getResources().getString(R.string.Balance_txt_2));
                return;
            }
            if (pay >= 500000) {
                showToastShort(getResources().getString(R.string.Balance_txt_2));
                return;
            }

        } else {
            // String.valueOf gives "300.0" for the preset 300, so preset amounts reach the server
            // with a decimal part and typed amounts without.
            payRMB = String.valueOf(pay_balance.getRmb());
        }


        showPayDialog();
    }

    /**
     * 选择支付方式
     */
    private void showPayDialog() {
        // The dialog and its listener are built once and reused on later confirms; each click
        // reads whatever payRMB holds at that moment.
        if (payTypeDialog == null) {
            payTypeDialog = new PayTypeDialog(this);
            payTypeDialog.setPayTypeListener(new PayTypeDialog.PayTypeListener() {

                @Override
                public void onWxPay() {
                    wxH5Pay();
                }

                @Override
                public void onAliPay() {
                    aliH5Pay();
                }


            });
        }


        payTypeDialog.show();

    }


    /**
     * Returns the cached listener for the position and creates it only on the first bind, so
     * rebinding a recycled row does not allocate a new one.
     */
    private BalanceClickListener addItemListener(int position, Balance balance) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        BalanceClickListener listener = mUserInfoListeners.get(position);
        if (listener == null) {
            listener = new BalanceClickListener(balance);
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
     * Creates and registers the WeChat API on first use only. It posts the amount, and when
     * api_code is "200" it copies the server's signed fields into a PayReq and sends it through
     * the SDK. Any other code shows the server message, falling back to Balance_tip_1. A parse
     * error or a null api_code is caught and shows the JSON error toast.
     */
    private void wxPay() {
        if (WXApi == null) {
            WXApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
            WXApi.registerApp("YOUR_WX_APP_ID");
        }
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("amount", payRMB);

        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/charge/wx/android?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    WxPayResponse pr = new Gson().fromJson(result, WxPayResponse.class);
                    if (pr.getApi_code().equals("200")) {

                        PayReq req = new PayReq();
                        req.appId = pr.appid;
                        req.partnerId = pr.partnerid;
                        req.prepayId = pr.prepayid;
                        req.nonceStr = pr.noncestr;
                        req.timeStamp = pr.timestamp;
                        req.packageValue = pr.packageValue;
                        req.sign = pr.sign;

                        WXApi.sendReq(req);
                    } else {
                        showToastShort(pr.getApi_msg(getResources().getString(R.string.Balance_tip_1)));
                    }

                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));

                }
            }
        });

    }


    /**
     * H5微信支付接入方法
     **/
    private void wxH5Pay() {
        // The query string is joined by hand as key=value pairs separated by "&", in the order
        // added, with values inserted as they stand. For user number 1001 paying "30.0" it reads
        // extra=1001_30.0&from=android&type=weixin&amount=30.0.
        HttpClient.ActionParam actionParam = new HttpClient.ActionParam();
        actionParam.addParam("extra", App.getApp().getUserInfo().usernumber + "_" + payRMB);
        actionParam.addParam("from", "android");
        actionParam.addParam("type", "weixin");
        actionParam.addParam("amount", payRMB);
        ArrayList<RequestParam.ParamKV> paramKVArrayList = actionParam.getParams();
        String paramStr = "";
        for (int i = 0; i < paramKVArrayList.size(); i++) {
            RequestParam.ParamKV paramKV = paramKVArrayList.get(i);
            if (i == 0) {
                paramStr += paramKV.getKey() + "=" + paramKV.getValue();
            } else {
                paramStr += "&" + paramKV.getKey() + "=" + paramKV.getValue();
            }
        }
        // WebActivity gets the full URL through the "url" extra.
        Intent it = new Intent();
        String url = ApiUrls.mainHostResolved + "w11/goto/h5pay?" + paramStr;
        it.putExtra("url", url);
        WebActivity.startFrom(this, it);
    }

    /**
     * Posts the amount, and when api_code is "200" passes the server's order fields, together with
     * payRMB as "price", to AliPayActivity as extras. Other codes and parse errors show toasts in
     * the same way as wxPay.
     */
    private void aliPay() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("amount", payRMB);
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/charge/zfb/android?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {

                try {
                    AliPayResponse pr = new Gson().fromJson(result, AliPayResponse.class);
                    if (pr.getApi_code().equals("200")) {
                        Intent it = new Intent(MyBalanceActivity.this, AliPayActivity.class);
                        it.putExtra("price", payRMB);
                        it.putExtra("orderid", pr.orderid);
                        it.putExtra("body", pr.info_order);
                        it.putExtra("notifyurl", pr.notify_url);
                        it.putExtra("partner", pr.partner);
                        it.putExtra("private", pr.private_key);
                        it.putExtra("seller", pr.seller_email);
                        startActivity(it);
                    } else {
                        showToastShort(pr.getApi_msg(getResources().getString(R.string.Balance_tip_1)));
                    }

                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });

    }


    /**
     * H5支付宝支付接入方法
     **/
    private void aliH5Pay() {
        // Builds the same URL as wxH5Pay except that type is alipay.
        HttpClient.ActionParam actionParam = new HttpClient.ActionParam();
        actionParam.addParam("extra", App.getApp().getUserInfo().usernumber + "_" + payRMB);
        actionParam.addParam("from", "android");
        actionParam.addParam("type", "alipay");
        actionParam.addParam("amount", payRMB);
        ArrayList<RequestParam.ParamKV> paramKVArrayList = actionParam.getParams();
        String paramStr = "";
        for (int i = 0; i < paramKVArrayList.size(); i++) {
            RequestParam.ParamKV paramKV = paramKVArrayList.get(i);
            if (i == 0) {
                paramStr += paramKV.getKey() + "=" + paramKV.getValue();
            } else {
                paramStr += "&" + paramKV.getKey() + "=" + paramKV.getValue();
            }
        }
        Intent it = new Intent();
        String url = ApiUrls.mainHostResolved + "w11/goto/h5pay?" + paramStr;
        it.putExtra("url", url);
        WebActivity.startFrom(this, it);
    }

    /**
     * Posts the amount, copies the fields of LLPayResponse into a PayOrder, turns that into JSON
     * and hands it to LLPayHelper. Because mLLHandler and LL_PAY are passed along, the outcome
     * comes back through the handler at the top of the class.
     */
    private void llPay() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("amount", payRMB);
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/charge/ll/android?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    LLPayResponse pr = gson.fromJson(result, LLPayResponse.class);
                    if (pr.getApi_code().equals("200")) {
                        PayOrder order = new PayOrder();
                        order.setApp_request(pr.getApp_request());
                        order.setBusi_partner(pr.getBusi_partner());
                        order.setDt_order(pr.getDt_order());
                        order.setNo_order(pr.getNo_order());
                        order.setInfo_order(pr.getInfo_order());
                        order.setName_goods(pr.getName_goods());
                        order.setNotify_url(pr.getNotify_url());
                        order.setSign_type(pr.getSign_type());
                        order.setValid_order(pr.getValid_order());
                        order.setUser_id(pr.getUser_id());
                        order.setMoney_order(pr.getMoney_order());
                        order.setRisk_item(pr.getRisk_item());
                        order.setOid_partner(pr.getOid_partner());
                        order.setSign(pr.getSign());
                        String content = gson.toJson(order);
                        new LLPayHelper().pay(content, mLLHandler, LL_PAY, MyBalanceActivity.this, false);
                    } else {
                        showToastShort(pr.getApi_msg(getResources().getString(R.string.Balance_tip_1)));
                    }

                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });

    }


    /**
     * Keeps the selection single: it clears every row, marks its own Balance, redraws the list and
     * then empties the typed field. The watcher sees empty text and leaves the new selection in
     * place.
     */
    private class BalanceClickListener implements View.OnClickListener {

        private Balance balance;

        public BalanceClickListener(Balance g) {
            this.balance = g;
        }

        @Override
        public void onClick(View v) {

            for (Balance b: mBalances) {
                b.setSelected(false);
            }
            balance.setSelected(true);

            mAdapter.notifyDataSetChanged();
            et_rmb.setText("");
        }
    }

    /**
     * Inflates item_blance_list for each row and binds it through BalanceViewHolder; creating the
     * holder and binding it both go through the typed helpers below.
     */
    private class BalanceAdapter extends BaseAdapter {

        public BalanceAdapter(Context context, ArrayList<Balance> list) {
            super(context, list);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_blance_list, parent, false);
            return view;
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return createHolder(parent, view, viewType);
        }

        protected BalanceViewHolder createHolder(ViewGroup parent, View view, int viewType) {
            BalanceViewHolder holder = new BalanceViewHolder(view);
            return holder;
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((BalanceViewHolder) holder, position);
        }

        /**
         * The check mark is shown only for the selected row. INVISIBLE rather than GONE keeps its
         * space, so rows do not shift. Both numbers use the pattern "0", so shell 300.0 shows
         * "300" and rmb 30.0 shows the prefix followed by "30".
         */
        protected void bindItem(BalanceViewHolder holder, int position) {
            Balance balance = (Balance) getItem(position);
            if (balance.isSelected()) {
                holder.ivCheck.setVisibility(View.VISIBLE);
            } else {
                holder.ivCheck.setVisibility(View.INVISIBLE);
            }
            double shell = balance.getShell();
            double rmb = balance.getRmb();
            holder.tvShell.setText(NumberUtil.format(shell, "0"));
            holder.tvRmb.setText(RMB_BEFORE + NumberUtil.format(rmb, "0"));
            // The listener comes from the per-position cache, not a new instance on each bind.
            holder.itemView.setOnClickListener(addItemListener(position, balance));


        }


    }

    /**
     * Holds a row's shell label, amount label and check mark so that binding does not search the
     * view tree again.
     */
    private class BalanceViewHolder extends RecyclerView.ViewHolder {
        public TextView tvShell;
        public TextView tvRmb;
        public ImageView ivCheck;

        public BalanceViewHolder(View itemView) {
            super(itemView);
            tvShell = (TextView) itemView.findViewById(R.id.tv_shell);
            tvRmb = (TextView) itemView.findViewById(R.id.tv_rmb);
            ivCheck = (ImageView) itemView.findViewById(R.id.iv_gou);
        }
    }

    /**
     * Keeps shell and amount in step through RATE: at RATE 10, setRmb(30) sets shell to 300 and
     * setShell(300) sets the amount to 30. Both values are fixed when set, so a later change to
     * RATE does not update rows that already exist.
     */
    private class Balance implements Serializable {
        private double shell;
        private double rmb;
        private boolean selected;

        /**
         * Leaves shell, amount and selection at zero or false until a setter is called.
         */
        public Balance() {

        }

        public Balance(double r) {
            setRmb(r);
        }

        public double getShell() {
            return shell;
        }

        public void setShell(long shell) {
            this.shell = shell;
            this.rmb = shell/RATE;
        }

        public double getRmb() {
            return rmb;
        }

        public void setRmb(double rmb) {
            this.rmb = rmb;
            this.shell = rmb*RATE;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }


}
