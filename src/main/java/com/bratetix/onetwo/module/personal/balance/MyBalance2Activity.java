/*
 * Shows the user's in-app balance and sells top-ups through a two-column grid of preset amounts
 * and two card offers, a week card and a month card, that are built from the app config. Each
 * choice opens a pay-type dialog that starts a WeChat or Alipay charge through the server. The
 * preset grid starts as four fixed amounts priced by RATE and is replaced by the server's
 * pay_give_config list when that list returns data. Background work reaches the views through
 * EventBus. The bitmap decode, the list query and user info changes each post an event, and a
 * MAIN-mode subscriber applies it. The chosen charge is kept in payType and payRMB until a pay
 * method reads them, and isSurePay makes the next onResume post a PayData event.
 */
package com.bratetix.onetwo.module.personal.balance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bratetix.onetwo.pojo.launcher.PayCard;
import com.bratetix.onetwo.pojo.pay.AliPayResponse;
import com.bratetix.onetwo.pojo.pay.LLPayResponse;
import com.bratetix.onetwo.pojo.pay.WxPayResponse;
import com.bratetix.onetwo.pojo.setting.BalanceItem;
import com.bratetix.onetwo.pojo.setting.BalanceListResponse;
import com.bratetix.onetwo.pojo.setting.WMCardItem;
import com.bratetix.onetwo.pojo.setting.WMCardResponse;
import com.bratetix.onetwo.widget.dialog.PayTypeDialog;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.bratetix.onetwo.widget.view.MyRecyclerView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.recyclerview.AutoMeasureGrideLayoutManager;
import lib.util.BitmapLoader;
import lib.util.DisplayUtil;
import lib.util.NumberUtil;
import lib.util.PhoneUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBalance2Activity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_confirm;
    private TextView tv_bill;
    private TextView tv_kefu;
    private MyRecyclerView rv_list;

    private ArrayList<Balance> mBalances;
    private BalanceAdapter mAdapter;

    private double RATE = 10;
    private String RMB_BEFORE;

    private int mItemSize;
    private TextView tv_balance;
    private ImageView iv_bg;
    private BalanceData balanceData = new BalanceData();

    private boolean isSurePay = false;
    private LinearLayout weekvipLL;
    private LinearLayout monthvipLL;
    private String payType;
    private String payRMB;
    private String givetxt;
    private WMCardResponse mWMCardResponse;
    private TextView tv_weekbalance;
    private TextView tv_weekrmb;
    private TextView tv_weeksb;
    private TextView tv_monthbalance;
    private TextView tv_monthrmb;
    private TextView tv_monthsb;
    private TextView tv_weekname;
    private TextView tv_monthname;
    private TextView tv_daymonth;
    private TextView tv_dayweek;
    private TextView tv_week_ed;
    private TextView tv_month_ed;
    private int tColorOn;
    private int tColorNo;

    /**
     * Reuses the caller's intent and its extras when one is given, retargeting it at this
     * activity. A null intent gets a fresh explicit one.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, MyBalance2Activity.class);
        } else {
            intent.setClass(context, MyBalance2Activity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mybalance2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration is paired with the unregister in onDestroy. It lets the @Subscribe methods
        // below receive the bitmap, list and user info events.
        EventBus.getDefault().register(this);//绑定
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Starts the background decode first, so the large background image loads while the rest
        // of the setup runs.
        loadBitmap();
        // Half the screen width minus 20 dp. For example, on a 1080 px wide screen where 20 dp is
        // 60 px, each grid cell is 540 - 60 = 480 px wide.
        mItemSize = DisplayUtil.getDisplayMetrics(this).widthPixels / 2 - DisplayUtil.dpToPx(30 - 10, this);//减去padding和margin
        // Must run after mItemSize is set, because the card size is derived from it.
        initWeekMonthSize();
        RMB_BEFORE = getResources().getString(R.string.Balance_txt_5);
        givetxt = getResources().getString(R.string.Balance_txt_13);

        tColorOn = getResources().getColor(R.color.balance_txt_on1);
        tColorNo = getResources().getColor(R.color.balance_txt_no1);
        // A missing config or a ratio of 0 keeps the default RATE of 10. This runs before initList
        // because Balance(double) computes its shell count from RATE when it is built. With RATE
        // 10, Balance(6) gets shell 60.
        AppConfig mAppConfig = App.getApp().getAppConfig();
        if (mAppConfig != null) {
            double scale = mAppConfig.chongzhi_bili;
            if (scale != 0) {
                RATE = scale;
            }
        }

        initList();
        showBalance();
        queryWeekMonth();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_bill = (TextView) findViewById(R.id.tv_bill);
        rv_list = (MyRecyclerView) findViewById(R.id.rv_list);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_kefu = (TextView) findViewById(R.id.tv_kefu);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        weekvipLL = (LinearLayout) findViewById(R.id.weekvipLL);
        monthvipLL = (LinearLayout) findViewById(R.id.monthvipLL);
        tv_weekbalance = findViewById(R.id.tv_weekbalance);
        tv_weekrmb = findViewById(R.id.tv_weekrmb);
        tv_weeksb = findViewById(R.id.tv_weeksb);
        tv_week_ed =findViewById(R.id.tv_week_ed);
        tv_monthbalance = findViewById(R.id.tv_monthbalance);
        tv_monthrmb = findViewById(R.id.tv_monthrmb);
        tv_monthsb = findViewById(R.id.tv_monthsb);
        tv_month_ed =findViewById(R.id.tv_month_ed);
        tv_weekname = findViewById(R.id.tv_weekname);
        tv_monthname = findViewById(R.id.tv_monthname);
        tv_daymonth = findViewById(R.id.tv_daymonth);
        tv_dayweek = findViewById(R.id.tv_dayweek);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);

    }

    /**
     * Sizes both card layouts to the same box: the cell width minus 30 dp, with an aspect ratio of
     * 1.51. For example, 480 - 90 = 390 px wide gives (int)(390 / 1.51) = 258 px high.
     */
    private void initWeekMonthSize() {
        int vipllWidth = mItemSize - DisplayUtil.dpToPx(30, this);
        LinearLayout.LayoutParams weekvipLLlp = (LinearLayout.LayoutParams) weekvipLL.getLayoutParams();
        LinearLayout.LayoutParams monthvipLLlp = (LinearLayout.LayoutParams) monthvipLL.getLayoutParams();
        weekvipLLlp.width = vipllWidth;
        weekvipLLlp.height = (int) (vipllWidth / 1.51f);
        weekvipLL.setLayoutParams(weekvipLLlp);

        monthvipLLlp.width = vipllWidth;
        monthvipLLlp.height = weekvipLLlp.height;
        monthvipLL.setLayoutParams(monthvipLLlp);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        tv_bill.setOnClickListener(this);
        tv_kefu.setOnClickListener(this);
        weekvipLL.setOnClickListener(this);
        monthvipLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Week and month cards set payType before opening the dialog. The confirm button instead
        // charges the selected preset and clears payType.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.monthvipLL:
                payMonth();
                break;
            case R.id.tv_bill:
                BalanceRecordActivity.startFrom(MyBalance2Activity.this, 0);
                break;
            case R.id.tv_confirm:
                checkPay();
                break;
            case R.id.tv_kefu:
                // Dials the support number from the current app config.
                PhoneUtil.dial(this, App.getApp().getAppConfig().kefu_phone_number);
                break;
            case R.id.weekvipLL:
                payWeek();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters first so that no MAIN-mode event is delivered to a destroyed activity.
        EventBus.getDefault().unregister(this);
        clearItemListener();
        // shutdown stops new tasks, and the running decode task sees isShutdown() when it next
        // takes the lock. shutdownNow also interrupts a task that is still running.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        // Holds the same lock as the decode task. Recycling the bitmap and nulling bitmapData here
        // makes a decode still in flight see bitmapData != data, so it recycles its own result
        // instead of storing it.
        synchronized (this) {
            if (bitmapData != null) {
                Bitmap bitmap = bitmapData.bitmap;
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmapData = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Both fields are read and written under the activity's monitor, shared between onDestroy on
     * the main thread and the decode task on a pool thread.
     */
    private ExecutorService mExecutorService;
    private BitmapData bitmapData;

    /**
     * Decodes chongzhi_bg off the main thread and posts the resulting BitmapData. onLoadBitmap
     * then sets it on iv_bg on the main thread. A bitmap that was already decoded and not recycled
     * is posted again without decoding.
     */
    private void loadBitmap() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                BitmapData data;
                Bitmap bitmap;
                // The shutdown check and the creation of bitmapData happen under the lock, so they
                // cannot interleave with the cleanup in onDestroy.
                synchronized (MyBalance2Activity.this) {
                    if (mExecutorService.isShutdown()) {
                        return;
                    }
                    if (bitmapData == null) {
                        bitmapData = new BitmapData();
                    }
                    data = bitmapData;
                    bitmap = data.bitmap;
                }
                // The decode runs outside the lock so that onDestroy is not blocked while a large
                // resource is being read.
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = BitmapLoader.decodeResource(getResources(), R.drawable.chongzhi_bg);
                    synchronized (MyBalance2Activity.this) {
                        // If onDestroy replaced or cleared bitmapData during the decode, this
                        // bitmap has no owner, so it is recycled and nothing is posted.
                        if (bitmapData != data) {
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            return;
                        }
                        data.bitmap = bitmap;
                    }
                }
                EventBus.getDefault().post(data);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadBitmap(BitmapData bd) {
        if (bd == null) {
            return;
        }
        Bitmap bitmap = bd.bitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        iv_bg.setImageBitmap(bitmap);
    }

    /**
     * Four built-in amounts with the first one selected act as the fallback grid. queryBalanceList
     * may replace them asynchronously.
     */
    private void initList() {
        mBalances = new ArrayList<>();
        mBalances.add(new Balance(6));
        mBalances.add(new Balance(10));
        mBalances.add(new Balance(20));
        mBalances.add(new Balance(50));
        mBalances.get(0).setSelected(true);

        mAdapter = new BalanceAdapter(this, mBalances);

        rv_list.setLayoutManager(new AutoMeasureGrideLayoutManager(this, 2));
        rv_list.setAdapter(mAdapter);
        queryBalanceList();
    }

    /**
     * Reads the cached UserInfo from App, so it shows whatever balance was last stored there. info
     * is assumed non-null.
     */
    private void showBalance() {
        UserInfo info = App.getApp().getUserInfo();
        tv_balance.setText(info.balance);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSelfUserInfo();
        // isSurePay is set only when the user picked a pay channel, so coming back from the
        // payment flow posts one PayData event and then clears the flag.
        if (isSurePay) {
            PayData pd = new PayData();
            EventBus.getDefault().post(pd);
        }
        isSurePay = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChange(UserInfo config) {
        showBalance();
    }

    /**
     * On api_code 200 with a non-empty data list, the grid contents are replaced in place. A null
     * or empty list, any other code, a failure or a parse exception leaves the built-in amounts as
     * they are.
     */
    private void queryBalanceList() {
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/pay_give_config?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
            }

            @Override
            public void onSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    BalanceListResponse response = gson.fromJson(t, BalanceListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        if (response.data == null || response.data.size() == 0) {
                            return;
                        }
                        mBalances.clear();
                        mBalances.addAll(newBalanceList(response.data));
                        // The adapter is refreshed through a MAIN-mode event instead of directly,
                        // so notifyDataSetChanged runs on the main thread whatever thread the
                        // callback arrives on.
                        EventBus.getDefault().post(balanceData);
                    }

                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Converts server items in order, and each item's select flag decides which entry starts
     * highlighted. The server decides the selection, so zero or several entries can start
     * selected.
     */
    private ArrayList<Balance> newBalanceList(ArrayList<BalanceItem> data) {
        ArrayList<Balance> list = new ArrayList<>();
        for (BalanceItem item : data) {
            Balance b = new Balance();
            b.setSelected(item.select);
            b.setGive(item.give_balance);
            b.setRmb(item.rmb);
            b.setShell(item.balance);
            list.add(b);
        }
        return list;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBalanceListChange(BalanceData config) {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * One grid entry. The numeric setters keep shell and rmb linked through RATE. The String
     * setters used for server items parse only their own field and leave the other one as it is.
     */
    private class Balance implements Serializable {
        private double shell;
        private double rmb;
        private boolean selected;
        private String give;

        /**
         * A gift value of "0" is reported as empty, and the adapter hides the gift line for it. A
         * null gift also counts as empty there.
         */
        public String getGive() {
            if ("0".equals(give)) {
                return "";
            }
            return give;
        }

        public void setGive(String give) {
            this.give = give;
        }

        public Balance(double rmb) {
            setRmb(rmb);
        }

        public Balance() {
        }

        public double getShell() {
            return shell;
        }

        /**
         * Derives the price from the shell count. For example, shell 60 with RATE 10 gives rmb
         * 6.0.
         */
        public void setShell(long shell) {
            this.shell = shell;
            this.rmb = this.shell / RATE;
        }

        /**
         * Parses only shell. A malformed string throws NumberFormatException, and inside
         * queryBalanceList the surrounding catch then drops the whole server list.
         */
        public void setShell(String shell) {
            this.shell =Double.valueOf(shell);
        }

        public double getRmb() {
            return rmb;
        }

        /**
         * Derives the shell count from the price. For example, rmb 20 with RATE 10 gives shell
         * 200.
         */
        public void setRmb(double rmb) {
            this.rmb = rmb;
            this.shell = this.rmb * RATE;
        }

        public void setRmb(String rmb) {
            this.rmb = Double.valueOf(rmb);
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Binds Balance entries into fixed-size cells. Selection is shown through the text colours and
     * the item view's selected state.
     */
    private class BalanceAdapter extends BaseAdapter<Balance, BalanceViewHolder> {

        public BalanceAdapter(Context context, ArrayList<Balance> list) {
            super(context, list);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_blance_grid1, parent, false);
        }

        @Override
        protected BalanceViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new BalanceViewHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(BalanceViewHolder holder, int position) {

            // Cell size is forced on every bind. The height is 59% of the width, so a 480 px cell
            // becomes (int)(480 * 0.59) = 283 px high.
            holder.itemView.getLayoutParams().width = mItemSize;
            float k = 0.59f; //中央位置高度和宽度比例
            holder.itemView.getLayoutParams().height = (int) (mItemSize * k);

            // The unit name comes from the app config, which must be loaded before the grid binds.
            holder.nameText.setText(App.getApp().getAppConfig().balance_name);

            Balance b = getItem(position);
            // Every view is recoloured in both branches, so recycled holders do not keep a colour
            // from their previous entry.
            if (b.isSelected()) {
                holder.rmbText.setTextColor(tColorOn);
                holder.shellText.setTextColor(tColorOn);
                holder.nameText.setTextColor(tColorOn);
                holder.giveText.setTextColor(tColorOn);
                holder.itemView.setSelected(true);
            } else {
                holder.rmbText.setTextColor(tColorNo);
                holder.shellText.setTextColor(tColorNo);
                holder.nameText.setTextColor(tColorNo);
                holder.giveText.setTextColor(tColorNo);
                holder.itemView.setSelected(false);
            }
            double shell = b.getShell();
            double rmb = b.getRmb();
            holder.shellText.setText(NumberUtil.format(shell, "0"));
            holder.rmbText.setText(RMB_BEFORE + NumberUtil.format(rmb, "0"));
            if (TextUtils.isEmpty(b.getGive())) {
                holder.giveText.setVisibility(View.GONE);
            } else {
                // String.replace swaps every "n" character in the gift template for the gift
                // amount plus the unit name.
                holder.giveText.setText(givetxt.replace("n", b.getGive() + App.getApp().getAppConfig().balance_name));
                holder.giveText.setVisibility(View.VISIBLE);
            }
            // Each position reuses one cached listener instead of allocating one per bind.
            holder.itemView.setOnClickListener(addItemListener(position));


        }
    }

    private class BalanceViewHolder extends RecyclerView.ViewHolder {

        public TextView shellText;
        public TextView nameText;
        public TextView rmbText;
        public TextView giveText;


        public BalanceViewHolder(View itemView) {
            super(itemView);
            shellText = (TextView) itemView.findViewById(R.id.tv_shell);
            rmbText = (TextView) itemView.findViewById(R.id.tv_rmb);
            nameText = (TextView) itemView.findViewById(R.id.tv_balancename);
            giveText = (TextView) itemView.findViewById(R.id.tv_give);
        }
    }

    /**
     * Keeps at most one entry selected. A click clears all flags, sets the tapped one, and redraws
     * the grid.
     */
    private class ItemSelectListener implements View.OnClickListener {
        private Balance selectedBalance;
        private int position;

        public ItemSelectListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The entry is looked up at click time, so a listener cached for a position still
            // targets the right item after queryBalanceList refills the list.
            selectedBalance = mBalances.get(position);
            for (Balance balance : mBalances) {
                balance.setSelected(false);
            }
            selectedBalance.setSelected(true);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps each adapter position to its click listener. It is created on first use and cleared in
     * onDestroy.
     */
    private HashMap<Integer, ItemSelectListener> mUserInfoListeners;

    private ItemSelectListener addItemListener(int position) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        ItemSelectListener listener = mUserInfoListeners.get(position);
        if (listener == null) {
            listener = new ItemSelectListener(position);
            mUserInfoListeners.put(position, listener);
        }
        return listener;
    }

    /**
     * Only empties the map. Views that are still bound keep their listeners.
     */
    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    private PayTypeDialog payTypeDialog;

    /**
     * Copies the pay_week and pay_month cards from the app config into a WMCardResponse and shows
     * them. The config and both cards must be non-null here. No request is made.
     */
    private void queryWeekMonth() {
        PayCard week = App.getApp().getAppConfig().pay_week;
        PayCard month = App.getApp().getAppConfig().pay_month;
        mWMCardResponse = new WMCardResponse();
        WMCardItem weekItem = new WMCardItem();
        weekItem.name=week.name;
        weekItem.balance=week.sum;
        weekItem.rmb=week.money;
        weekItem.extra_total=week.give;
        weekItem.extra_ed=week.day_add;
        weekItem.day=week.day_sum;
        weekItem.intr=week.intr;
        WMCardItem monthItem = new WMCardItem();
        monthItem.name=month.name;
        monthItem.balance=month.sum;
        monthItem.rmb=month.money;
        monthItem.extra_total=month.give;
        monthItem.extra_ed=month.day_add;
        monthItem.day=month.day_sum;
        monthItem.intr=month.intr;

        mWMCardResponse.week=weekItem;
        mWMCardResponse.month=monthItem;
        showWeekMonth();
    }

    /**
     * The balance and extra totals are shown with the config's unit name appended. The price and
     * intro text are shown as they are.
     */
    private void showWeekMonth() {
        tv_weekname.setText(mWMCardResponse.week.name);
        tv_weekbalance.setText(mWMCardResponse.week.balance
                +App.getApp().getAppConfig().balance_name);
        tv_weekrmb.setText(mWMCardResponse.week.rmb);
        tv_weeksb.setText(mWMCardResponse.week.extra_total
                +App.getApp().getAppConfig().balance_name);

        tv_monthname.setText(mWMCardResponse.month.name);
        tv_monthbalance.setText(mWMCardResponse.month.balance
                +App.getApp().getAppConfig().balance_name);
        tv_monthrmb.setText(mWMCardResponse.month.rmb);
        tv_monthsb.setText(mWMCardResponse.month.extra_total
                +App.getApp().getAppConfig().balance_name);
        tv_dayweek.setText(mWMCardResponse.week.intr);
        tv_daymonth.setText(mWMCardResponse.month.intr);

    }

    /**
     * The week card price goes out with paytype pay_week, which the charge requests add only when
     * payType is set.
     */
    private void payWeek() {
        payType = "pay_week";
        payRMB = mWMCardResponse.week.rmb;
        showPayDialog();
    }

    private void payMonth() {
        payType = "pay_month";
        payRMB = mWMCardResponse.month.rmb;
        showPayDialog();
    }

    /**
     * Charges the first selected preset. payType is cleared first, so a preset charge sends no
     * paytype even after a week or month choice.
     */
    private void checkPay() {
        Balance selectedBalance = null;
        payType = null;
        payRMB = null;
        for (Balance b : mBalances) {
            if (b.isSelected()) {
                selectedBalance = b;
                break;
            }
        }
        if (selectedBalance == null) {
            if (TextUtils.isEmpty(payRMB)) {
                showToastShort(getResources().getString(R.string.Balance_txt_1));
                return;
            }
            if (Integer.parseInt(payRMB)>=500000){
                showToastShort(getResources().getString(R.string.Balance_txt_2));
                return;
            }
        } else {
            // The price is sent as the double's string form. For example, Balance(6) sends "6.0".
            payRMB = String.valueOf(selectedBalance.getRmb());
        }
        showPayDialog();
    }

    /**
     * The dialog and its listener are created once and reused. A channel callback sets isSurePay
     * before starting the charge, so the next onResume posts PayData.
     */
    private void showPayDialog() {
        if (payTypeDialog == null) {
            payTypeDialog = new PayTypeDialog(this);
            payTypeDialog.setPayTypeListener(new PayTypeDialog.PayTypeListener() {
                @Override
                public void onWxPay() {
                    isSurePay = true;
                    wxPay();
                }

                @Override
                public void onAliPay() {
                    isSurePay = true;
                    aliPay();
                }
            });

        }
        payTypeDialog.show();
    }

    private IWXAPI WXApi;
    private static final int LL_PAY = 0;
    /**
     * Created in a field initializer on the main thread, so the default Handler constructor binds
     * it to the main looper, and the toasts run there.
     */
    private Handler mLLHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // LL_PAY is the message code that llPay passes to LLPayHelper.pay, and msg.obj is
            // expected to be the JSON result string.
            switch (msg.what) {
                case LL_PAY:
                    String ret = (String) msg.obj;
                    try {
                        JSONObject jo = new JSONObject(ret);
                        String retCode = jo.optString("ret_code");
                        String retMsg = jo.optString("ret_msg");
                        // 支付成功，商户处理后同步返回给商户
                        if ("0000".equals(retCode)) {
                            showToastShort("支付成功，交易状态码：" + retCode);
                        }
                        // 订单处理中
                        else if ("2008".equals(retCode)) {
                            // A 2008 result shows a message only when result_pay is PROCESSING.
                            // Any other result_pay value shows nothing.
                            String payResult = jo.optString("result_pay");
                            // 交易状态为支付中
                            if ("PROCESSING".equalsIgnoreCase(payResult)) {
                                showToastShort(retMsg + "交易状态码：" + retCode);
                            }
                        }
                        // 其它状态提示
                        else {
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
     * Asks the server to create a WeChat order for payRMB and, on api_code 200, hands the returned
     * fields to the WeChat SDK as a PayReq. The IWXAPI instance is created and registered once per
     * activity.
     */
    private void wxPay() {
        if (WXApi == null) {
            WXApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
            WXApi.registerApp("YOUR_WX_APP_ID");//注册微信
        }
        HttpClient.ActionParam actionParam = new HttpClient.ActionParam();
        actionParam.addParam("amount", payRMB);
        actionParam.addParam("par1", "wx");
        actionParam.addParam("par2", "android");
        // paytype is present only for week or month card purchases, because checkPay clears
        // payType for preset amounts.
        if (payType != null) {
            actionParam.addParam("paytype", payType);
        }
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/charge?", actionParam, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    WxPayResponse response = gson.fromJson(t, WxPayResponse.class);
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
                        // getApi_msg is given a local fallback string for the case where the
                        // server message is missing.
                        showToastShort(response.getApi_msg(getResources().getString(R.string.Balance_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    /**
     * Instead of calling the charge API, builds a query string from the parameters and opens the
     * server's h5pay page in WebActivity.
     */
    private void wxH5Pay() {
        HttpClient.ActionParam actionParam = new HttpClient.ActionParam();
        actionParam.addParam("extra", App.getApp().getUserInfo().usernumber + "_" + payRMB);
        actionParam.addParam("from", "android");
        actionParam.addParam("type", "weixin");
        actionParam.addParam("amount", payRMB);
        if (payType != null) {
            actionParam.addParam("paytype", payType);
        }
        ArrayList<RequestParam.ParamKV> params = actionParam.getParams();
        String para = "";
        // Joins the parameters in the order they were added, with & between pairs. For example,
        // "extra=<usernumber>_6.0&from=android&type=weixin&amount=6.0", followed by &paytype=...
        // when a card was chosen.
        for (int i = 0; i < params.size(); i++) {
            RequestParam.ParamKV kv = params.get(i);
            if (i == 0) {
                para += kv.getKey() + "=" + kv.getValue();
            } else {
                para += "&" + kv.getKey() + "=" + kv.getValue();
            }
        }
        Intent intent = new Intent();
        intent.putExtra("url", ApiUrls.mainHostResolved + "w11/goto/h5pay?" + para);
        WebActivity.startFrom(this, intent);
    }

    /**
     * Requests an Alipay order for payRMB from the same charge endpoint, with par1 zfb. On
     * api_code 200 it opens AliPayActivity with the order fields from the response as extras.
     */
    private void aliPay() {
        HttpClient.ActionParam actionParam = new HttpClient.ActionParam();
        actionParam.addParam("amount", payRMB);
        actionParam.addParam("par1", "zfb");
        actionParam.addParam("par2", "android");
        if (payType != null) {
            actionParam.addParam("paytype", payType);
        }
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/charge?", actionParam, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    AliPayResponse response = gson.fromJson(t, AliPayResponse.class);
                    if (response.getApi_code().equals("200")) {
                        Intent intent = new Intent(MyBalance2Activity.this, AliPayActivity.class);
                        // The price extra is the same payRMB string that was sent to the server,
                        // so both sides see the same amount.
                        intent.putExtra("price", payRMB);
                        intent.putExtra("orderid", response.orderid);
                        intent.putExtra("body", response.info_order);
                        intent.putExtra("notifyurl", response.notify_url);
                        intent.putExtra("partner", response.partner);
                        intent.putExtra("private", response.private_key);
                        intent.putExtra("seller", response.seller_email);
                        startActivity(intent);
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
     * Works like wxH5Pay but sets type to alipay. The query string is built the same way and
     * opened in WebActivity.
     */
    private void aliH5Pay() {
        HttpClient.ActionParam actionParam = new HttpClient.ActionParam();
        actionParam.addParam("extra", App.getApp().getUserInfo().usernumber + "_" + payRMB);
        actionParam.addParam("from", "android");
        actionParam.addParam("type", "alipay");
        actionParam.addParam("amount", payRMB);
        if (payType != null) {
            actionParam.addParam("paytype", payType);
        }
        ArrayList<RequestParam.ParamKV> params = actionParam.getParams();
        String para = "";
        for (int i = 0; i < params.size(); i++) {
            RequestParam.ParamKV kv = params.get(i);
            if (i == 0) {
                para += kv.getKey() + "=" + kv.getValue();
            } else {
                para += "&" + kv.getKey() + "=" + kv.getValue();
            }
        }
        Intent intent = new Intent();
        intent.putExtra("url", ApiUrls.mainHostResolved + "w11/goto/h5pay?" + para);
        WebActivity.startFrom(this, intent);
    }


    /**
     * Requests an order from the ll charge endpoint with only the amount. It copies the response
     * into a PayOrder and starts LLPayHelper, whose result is expected in mLLHandler under LL_PAY.
     */
    private void llPay() {
        HttpClient.ActionParam actionParam = new HttpClient.ActionParam();
        actionParam.addParam("amount", payRMB);
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/charge/ll/android?", actionParam, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    LLPayResponse response = gson.fromJson(t, LLPayResponse.class);
                    if (response.getApi_code().equals("200")) {
                        PayOrder order = new PayOrder();
                        order.setApp_request(response.getApp_request());
                        order.setBusi_partner(response.getBusi_partner());
                        order.setDt_order(response.getDt_order());
                        order.setNo_order(response.getNo_order());
                        order.setInfo_order(response.getInfo_order());
                        order.setName_goods(response.getName_goods());
                        order.setNotify_url(response.getNotify_url());
                        order.setSign_type(response.getSign_type());
                        order.setValid_order(response.getValid_order());
                        order.setUser_id(response.getUser_id());
                        order.setMoney_order(response.getMoney_order());
                        order.setRisk_item(response.getRisk_item());
                        order.setOid_partner(response.getOid_partner());
                        order.setSign(response.getSign());
                        // The order is passed to LLPayHelper as JSON, serialized with the same
                        // Gson instance that parsed the response.
                        String listBeanJson = gson.toJson(order);
                        LLPayHelper pay = new LLPayHelper();
                        pay.pay(listBeanJson, mLLHandler, LL_PAY, MyBalance2Activity.this, false);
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
