/*
 * Shows the purchasable ShouHu packages for one room user in two tabs, jianxi and tianshi, and
 * buys the selected package. On start it fetches both package lists in one request, stores them in
 * mJianxi and mTianshi, and posts an EventBus event whose main-thread handler opens the jianxi
 * tab. Switching tabs refills the shared mVips list behind a two-column grid, selects its first
 * item and records the guard name that the purchase request sends. Tapping a grid cell changes
 * mSelectedItem through a listener cached per item id. kaitong then buys with the account balance
 * through a GET request or, when useRMB is set, opens a pay-type dialog that starts a WeChat or
 * AliPayActivity payment.
 */
package com.bratetix.onetwo.module.room.shouhu.kaitong;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.alipay.AliPayActivity;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.pay.AliPayResponse;
import com.bratetix.onetwo.pojo.pay.WxPayResponse;
import com.bratetix.onetwo.pojo.shop.ShouHuItem;
import com.bratetix.onetwo.pojo.shop.ShouHuListResponse;
import com.bratetix.onetwo.pojo.shop.ShouHuType;
import com.bratetix.onetwo.widget.dialog.PayTypeDialog;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.bratetix.onetwo.widget.view.MyRecyclerView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.recyclerview.AutoMeasureGrideLayoutManager;
import lib.util.BitmapLoader;
import lib.util.DisplayUtil;
import lib.util.ViewUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lifecycle hooks run in this order as the base class drives them: onSetContentView, onGetIntent,
 * onFindView, onInitViews, onSetListener, then afterOnCreate, which starts the list request; the
 * views found in onFindView must exist before afterOnCreate writes to them.
 */
public class KaiShouHuActivity extends BaseActivity {

    private ImageView iv_top, iv_back, iv_arrow;
    private TextView tv_unit;
    private TextView tv_jianxi;
    private TextView tv_tianshi;
    private TextView tv_user;
    private TextView tv_kaitong;
    private TextView tv_tqmsg;
    private TextView tv_price;
    private TextView tv_time;
    private MyRecyclerView rv_viplist;

    private RelativeLayout underline;
    private LinearLayout tqLL;

    /**
     * Nickname, user id and room number come only from the intent extras written by startFrom; the
     * user id is sent as the buyer target in every purchase and payment request.
     */
    private String mNickName;
    private String mUserid;
    private String mRoomNumber;

    /**
     * Backing list shared with mAdapter; showJianXi and showTianShi clear and refill this same
     * instance, so the adapter never needs a new list.
     */
    private ArrayList<ShouHuItem> mVips;

    /**
     * Click listeners keyed by item id, created lazily by addItemListener and emptied in
     * onDestroy.
     */
    private HashMap<String, ItemClickListener> mUserInfoListeners;
    private VipAdapter mAdapter;

    private int selectColor;
    private int normalColor;
    private IWXAPI WXApi;
    /**
     * paytype and payRMB are copied from the selected item in kaitong before the pay dialog opens,
     * and the WeChat, AliPay and H5 requests read them later.
     */
    private String paytype;
    private String payRMB;

    private Bitmap bitmapTianshi; //天使频道的顶部图片
    private Bitmap bitmapJianxi; //坚玺频道的顶部图片
    /**
     * Decides both the unit label shown in onInitViews and which branch kaitong takes.
     */
    private boolean useRMB = false;
    /**
     * One shared event object; posting it after a successful list load is what triggers
     * onListChange.
     */
    private BuyShouHuListData buyShouHuListData = new BuyShouHuListData();
    /**
     * Holds "jianxi" or "tianshi" after a tab has been shown, and is sent as the guard parameter
     * of the balance purchase.
     */
    private String guard;
    private ShouHuItem mSelectedItem;

    private PayTypeDialog payTypeDialog;
    /**
     * Starts true, but afterOnCreate toggles it once, so the screen opens collapsed.
     */
    private boolean tqmsgExpand = true;
    private ShouHuType mJianxi;
    private ShouHuType mTianshi;

    /**
     * Extra keys written here must match the ones read in onGetIntent.
     */
    public static void startFrom(Context context, String roomnumber, String userid, String nickname) {
        Intent intent = new Intent(context, KaiShouHuActivity.class);
        intent.putExtra("roomnumber", roomnumber);
        intent.putExtra("userid", userid);
        intent.putExtra("nickname", nickname);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_kaishouhu);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mNickName = intent.getStringExtra("nickname");
        mUserid = intent.getStringExtra("userid");
        mRoomNumber = intent.getStringExtra("roomnumber");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering before super.onCreate puts the subscriber in place before any setup the base
        // class runs, so the event posted after the list request reaches onListChange.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        normalColor = getResources().getColor(R.color.KaiShouhu_top_txt_no);
        selectColor = getResources().getColor(R.color.KaiShouhu_top_txt_on);
        // Shows the target user as nickname followed by the room number in brackets, for example
        // "Anna(1234)".
        tv_user.setText(mNickName + "(" + mRoomNumber + ")");
        // First toggle flips tqmsgExpand from true to false, giving the arrow a 90 degree rotation
        // and a three-line limit on the text.
        changeTqMseeage();
        initList();
        queryVipList();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_top = (ImageView) findViewById(R.id.iv_top);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_tqmsg = (TextView) findViewById(R.id.tv_tqmsg);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        tqLL = (LinearLayout) findViewById(R.id.tqLL);
        tv_jianxi = (TextView) findViewById(R.id.tv_jianxi);
        tv_tianshi = (TextView) findViewById(R.id.tv_tianshi);
        underline = (RelativeLayout) findViewById(R.id.underline);
        tv_user = (TextView) findViewById(R.id.tv_user);
        tv_kaitong = (TextView) findViewById(R.id.tv_kaitong);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_time = (TextView) findViewById(R.id.tv_time);
        rv_viplist = (MyRecyclerView) findViewById(R.id.rv_list);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        DisplayMetrics dm = DisplayUtil.getDisplayMetrics(this);
        // Keeps the top image at a fixed aspect ratio; for a screen 1080 pixels wide the height
        // becomes 1080 / 5.36 = 201.49, cast to 201.
        iv_top.getLayoutParams().height = (int) (dm.widthPixels / 5.36f);
        // With useRMB false the unit label comes from the app config balance_name instead of the
        // RMB string resource.
        if (useRMB) {
            tv_unit.setText(getResources().getString(R.string.RMB_Unit));
        } else {
            tv_unit.setText(App.getApp().getAppConfig().balance_name);
        }
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_kaitong.setOnClickListener(this);
        tv_jianxi.setOnClickListener(this);
        tv_tianshi.setOnClickListener(this);
        tqLL.setOnClickListener(this);
        iv_arrow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch then routes each registered view id,
        // with the arrow and its row both toggling the text.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_jianxi:
                showJianXi();
                break;
            case R.id.tv_tianshi:
                showTianShi();
                break;
            case R.id.tv_kaitong:
                kaitong();
                break;
            case R.id.iv_arrow:
            case R.id.tqLL:
                changeTqMseeage();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops late list events from reaching a destroyed screen.
        EventBus.getDefault().unregister(this);
        clearItemListener();
        // Each top bitmap is recycled only when not already recycled and then nulled, so a later
        // show call would decode a fresh copy.
        if (bitmapTianshi != null) {
            if (!bitmapTianshi.isRecycled()) {
                bitmapTianshi.recycle();
            }
            bitmapTianshi = null;
        }
        if (bitmapJianxi != null) {
            if (!bitmapJianxi.isRecycled()) {
                bitmapJianxi.recycle();
            }
            bitmapJianxi = null;
        }
        super.onDestroy();
    }


    private void initList() {
        mVips = new ArrayList<>();
        mAdapter = new VipAdapter(this, mVips);

        // Two columns; each cell's width is also fixed by afterBindViewHolder.
        AutoMeasureGrideLayoutManager gl = new AutoMeasureGrideLayoutManager(this, 2);
        rv_viplist.setLayoutManager(gl);
        rv_viplist.setAdapter(mAdapter);
    }

    private void queryVipList() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("roomnumber", mRoomNumber);
        // Any failure in this request closes the screen: network error, a non-"200" api code, or
        // an exception while parsing, including a null response, which is caught by the catch
        // block.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/vip/guard2?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                KaiShouHuActivity.this.showToastShort(getResources().getString(R.string.Tip_Net_E));
                KaiShouHuActivity.this.finish();

            }

            @Override
            public void onSuccess(String result) {
                try {
                    ShouHuListResponse response = new Gson().fromJson(result, ShouHuListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        mJianxi = response.jianxi;
                        mTianshi = response.tianshi;
                        // The data is not shown here; the event goes through EventBus so that
                        // onListChange renders it on the main thread.
                        EventBus.getDefault().post(buyShouHuListData);
                    } else {
                        // Uses the server message, or the KaiShouHu_tip_3 string as the fallback
                        // that getApi_msg receives.
                        KaiShouHuActivity.this.showToastShort(response.getApi_msg(getResources().getString(R.string.KaiShouHu_tip_3)));
                        KaiShouHuActivity.this.finish();

                    }
                } catch (Exception e) {
                    KaiShouHuActivity.this.showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                    KaiShouHuActivity.this.finish();
                }

            }
        });
    }


    /**
     * Runs on the main thread whatever thread posted the event, and always opens the jianxi tab
     * after a load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListChange(BuyShouHuListData data) {
        showJianXi();
    }

    private void changeTqMseeage() {
        // Expanded shows up to five lines with the arrow at 270 degrees; collapsed shows three
        // lines at 90 degrees.
        tqmsgExpand = !tqmsgExpand;
        if (tqmsgExpand) {
            iv_arrow.setRotation(270);

            tv_tqmsg.setMaxLines(5);
        } else {
            iv_arrow.setRotation(90);
            tv_tqmsg.setMaxLines(3);
        }
    }

    private void showJianXi() {//坚玺
        // Returns early until the list request has filled mJianxi, so tab taps before then do
        // nothing.
        if (mJianxi == null) {
            return;
        }
        // Decodes only when there is no bitmap yet or it was recycled, reusing it on later taps.
        if (bitmapJianxi == null || bitmapJianxi.isRecycled()) {
            bitmapJianxi = BitmapLoader.decodeResource(this.getResources(), R.drawable.kaishouhu_jianxi);
        }
        iv_top.setImageBitmap(bitmapJianxi);
        {
            // An offset of zero slides the underline back under the first tab.
            float off = 0;

            underline.animate().translationX(off);
        }
        tv_jianxi.setTextColor(selectColor);
        tv_tianshi.setTextColor(normalColor);

        tv_tqmsg.setText(mJianxi.intr);

        // Refills the shared list and selects its first entry; select also refreshes the adapter,
        // so a data list with at least one item is expected here.
        mVips.clear();
        mVips.addAll(mJianxi.data);
        select(mVips.get(0));
        // Set last, so kaitong sends the guard of the tab now shown.
        guard = "jianxi";

    }


    private void showTianShi() {//天使
        if (mTianshi == null) {
            return;
        }
        if (bitmapTianshi == null || bitmapTianshi.isRecycled()) {
            bitmapTianshi = BitmapLoader.decodeResource(this.getResources(), R.drawable.kaishouhu_tianshi);
        }
        iv_top.setImageBitmap(bitmapTianshi);
        {
            // Slides the underline by the horizontal distance ViewUtil reports between the two tab
            // labels.
            float off = ViewUtil.getHorizontalDistance(tv_tianshi, tv_jianxi);
            underline.animate().translationX(off);
        }
        tv_jianxi.setTextColor(normalColor);
        tv_tianshi.setTextColor(selectColor);

        tv_tqmsg.setText(mTianshi.intr);

        mVips.clear();
        mVips.addAll(mTianshi.data);
        select(mVips.get(0));
        guard = "tianshi";
    }


    private void kaitong() {
        // Nothing is bought while the list is empty or nothing is selected.
        if (mVips == null || mVips.size() == 0) {
            return;
        }
        if (mSelectedItem == null) {
            return;
        }
        String id = mSelectedItem.id;
        if (useRMB) {
            // The item id becomes the pay type and its price string the amount for the payment
            // requests.
            paytype = mSelectedItem.id;
            payRMB = mSelectedItem.price;
            showPayDialog();
        } else {
            // Balance path: progress stays up until the callback dismisses it in both the failure
            // and success paths.
            showProgress(); //开通
            HttpClient.ActionParam param = new HttpClient.ActionParam();
            param.addParam("guard_userid", mUserid);
            // The item id goes out as type and the current tab name as guard.
            param.addParam("type", id);
            param.addParam("guard", guard);
            param.addParam("platform", "android");
            param.addParam("token", App.getApp().getUserInfo().token);
            HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "ajax/buy_guard.php?", param, new HttpCallback() {
                @Override
                public void onFailure(Throwable e) {
                    super.onFailure(e);
                    KaiShouHuActivity.this.dismissProgress();
                    KaiShouHuActivity.this.showToastShort(getResources().getString(R.string.Tip_Net_E));
                }

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        ResponseResult responseresult = new Gson().fromJson(result, ResponseResult.class);
                        // Any parsed reply shows the server message, or KaiShouHu_tip_1 as
                        // fallback, and then calls getSelfUserInfo; a parse error shows only the
                        // JSON error toast.
                        KaiShouHuActivity.this.showToastShort(responseresult.getApi_msg(getResources().getString(R.string.KaiShouHu_tip_1)));
                        getSelfUserInfo();
                    } catch (Exception e) {
                        KaiShouHuActivity.this.showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                    }
                    KaiShouHuActivity.this.dismissProgress();
                }
            });
        }
    }

    private void showPayDialog() {
        // The dialog and its listener are built once and reused on later purchases; the listener
        // routes the two choices to wxPay and aliPay.
        if (payTypeDialog == null) {
            payTypeDialog = new PayTypeDialog(this);
            payTypeDialog.setPayTypeListener(new PayTypeDialog.PayTypeListener() {
                @Override
                public void onWxPay() {
                    wxPay();
                }

                @Override
                public void onAliPay() {
                    aliPay();
                }
            });
        }
        payTypeDialog.show();
    }

    private void wxPay() {
        // The WeChat API object is created and registered on first use only, then kept in WXApi.
        if (WXApi == null) {
            WXApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

            WXApi.registerApp("YOUR_WX_APP_ID");
        }
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("amount", payRMB);
        param.addParam("paytype", paytype);
        param.addParam("showuserid", mUserid);
        showProgress();
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/charge/wx/android?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                KaiShouHuActivity.this.showToastShort(getResources().getString(R.string.Tip_Net_E));
                KaiShouHuActivity.this.dismissProgress();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    WxPayResponse response = new Gson().fromJson(result, WxPayResponse.class);
                    // On api code "200" the response fields are copied one to one into a PayReq
                    // that is handed to the WeChat SDK; any other code shows the server message
                    // with Balance_tip_1 as fallback.
                    if (response.getApi_code().equals("200")) {
                        PayReq payReq = new PayReq();
                        payReq.appId = response.appid;
                        payReq.partnerId = response.partnerid;
                        payReq.prepayId = response.prepayid;
                        payReq.nonceStr = response.noncestr;
                        payReq.timeStamp = response.timestamp;
                        payReq.packageValue = response.packageValue;
                        payReq.sign = response.sign;
                        WXApi.sendReq(payReq);
                    } else {
                        KaiShouHuActivity.this.showToastShort(response.getApi_msg(getResources().getString(R.string.Balance_tip_1)));
                    }

                } catch (Exception e) {
                    KaiShouHuActivity.this.showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                // Runs after both the success and the parse-error paths, so the progress never
                // stays up after a reply.
                KaiShouHuActivity.this.dismissProgress();
            }
        });

    }

    /**
     * Opens the H5 payment page in WebActivity instead of calling a payment SDK; extra joins the
     * user number and amount, for example usernumber 1001 and payRMB 30 give "1001_30".
     */
    private void wxH5Pay() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        String extra = App.getApp().getUserInfo().usernumber + "_" + payRMB;
        param.addParam("extra", extra);
        param.addParam("from", "android");
        param.addParam("type", "weixin");
        param.addParam("amount", payRMB);
        param.addParam("paytype", paytype);
        param.addParam("showuserid", mUserid);

        ArrayList<RequestParam.ParamKV> params = param.getParams();
        String url = "";
        // Joins the parameters in insertion order as key=value pairs separated by "&", with no
        // separator before the first, for example "extra=1001_30&from=android&type=weixin&...".
        for (int i = 0; i < params.size(); i++) {
            RequestParam.ParamKV kv = params.get(i);
            if (i == 0) {
                url = url + kv.getKey() + "=" + kv.getValue();
            } else {
                url = url + "&" + kv.getKey() + "=" + kv.getValue();
            }
        }
        Intent intent = new Intent();
        intent.putExtra("url", ApiUrls.mainHostResolved + "w11/goto/h5pay?" + url);
        WebActivity.startFrom(this, intent);
    }

    private void aliPay() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("amount", payRMB);
        param.addParam("paytype", paytype);
        param.addParam("showuserid", mUserid);
        showProgress();
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/charge/zfb/android?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                KaiShouHuActivity.this.showToastShort(getResources().getString(R.string.Tip_Net_E));
                KaiShouHuActivity.this.dismissProgress();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    AliPayResponse response = new Gson().fromJson(result, AliPayResponse.class);
                    // On api code "200" AliPayActivity is started with the amount and the order
                    // fields taken from the response; otherwise the server message or
                    // Balance_tip_1 is shown.
                    if (response.getApi_code().equals("200")) {
                        Intent intent = new Intent(KaiShouHuActivity.this, AliPayActivity.class);
                        intent.putExtra("price", payRMB);
                        intent.putExtra("orderid", response.orderid);
                        intent.putExtra("body", response.info_order);
                        intent.putExtra("notifyurl", response.notify_url);
                        intent.putExtra("partner", response.partner);
                        intent.putExtra("private", response.private_key);
                        intent.putExtra("seller", response.seller_email);
                        KaiShouHuActivity.this.startActivity(intent);
                    } else {
                        KaiShouHuActivity.this.showToastShort(response.getApi_msg(getResources().getString(R.string.Balance_tip_1)));
                    }

                } catch (Exception e) {
                    KaiShouHuActivity.this.showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                KaiShouHuActivity.this.dismissProgress();
            }
        });
    }

    /**
     * Same as wxH5Pay except that type is "alipay"; the query string is built the same way and
     * opened in WebActivity.
     */
    private void aliH5Pay() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        String extra = App.getApp().getUserInfo().usernumber + "_" + payRMB;
        param.addParam("extra", extra);
        param.addParam("from", "android");
        param.addParam("type", "alipay");
        param.addParam("amount", payRMB);
        param.addParam("paytype", paytype);
        param.addParam("showuserid", mUserid);

        ArrayList<RequestParam.ParamKV> params = param.getParams();
        String url = "";
        for (int i = 0; i < params.size(); i++) {
            RequestParam.ParamKV kv = params.get(i);
            if (i == 0) {
                url = url + kv.getKey() + "=" + kv.getValue();
            } else {
                url = url + "&" + kv.getKey() + "=" + kv.getValue();
            }
        }
        Intent intent = new Intent();
        intent.putExtra("url", ApiUrls.mainHostResolved + "w11/goto/h5pay?" + url);
        WebActivity.startFrom(this, intent);
    }

    /**
     * Returns one cached listener per id, so rebinding a cell reuses it; the listener keeps the
     * item it was first created with, even when a later list holds another item with the same id.
     */
    private ItemClickListener addItemListener(String key, ShouHuItem item) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        ItemClickListener itemClickListener = mUserInfoListeners.get(key);
        if (itemClickListener == null) {
            itemClickListener = new ItemClickListener(item);
            mUserInfoListeners.put(key, itemClickListener);
        }
        return itemClickListener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    /**
     * notifyDataSetChanged lets every visible cell recompute its highlight against the new id; the
     * time and price labels show the chosen item's validity and price strings.
     */
    private void select(ShouHuItem item) {
        mSelectedItem = item;
        mAdapter.notifyDataSetChanged();
        tv_time.setText(mSelectedItem.validity);
        tv_price.setText(mSelectedItem.price);
    }

    /**
     * Holds one item and selects it on tap; instances come from addItemListener.
     */
    private class ItemClickListener implements View.OnClickListener {
        private ShouHuItem item;

        public ItemClickListener(ShouHuItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            select(item);
        }
    }

    private class VipAdapter extends BaseAdapter<ShouHuItem, ItemViewHolder> {

        public VipAdapter(Context context, ArrayList<ShouHuItem> items) {
            super(context, items);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.item_buy_shouhu_list, parent, false);
            return v;
        }

        @Override
        protected ItemViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new ItemViewHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(ItemViewHolder holder, int position) {
            DisplayMetrics dm = DisplayUtil.getDisplayMetrics(getContext());
            // Two cells fill the screen width less 30dp; for a 1080-pixel screen where 30dp is 90
            // pixels each cell gets (1080 - 90) / 2 = 495 pixels.
            int itemWidth = (dm.widthPixels - DisplayUtil.dpToPx(30.0F, getContext())) / 2;
            holder.itemView.getLayoutParams().width = itemWidth;
            ShouHuItem item = getItem(position);
            holder.nameView.setText(item.name);
            // A cell is highlighted only when its id equals the selected item's id; with no
            // selection every cell is plain.
            if (mSelectedItem == null) {
                holder.nameView.setSelected(false);
            } else {
                holder.nameView.setSelected(item.id.equals(mSelectedItem.id));
            }
            holder.itemView.setOnClickListener(addItemListener(item.id, item));
        }

    }

    /**
     * Caches only the name label of each grid cell.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);

        }
    }
}
