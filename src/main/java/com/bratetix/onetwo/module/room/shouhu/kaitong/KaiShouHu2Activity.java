/*
 * Screen for buying a guard package for a user in a room: it reads the room number, user id and
 * nickname from the Intent, fetches the package list from the server and shows it in a two-column
 * grid. When the fetch succeeds, an EventBus event is posted back to this activity, whose
 * main-thread subscriber selects the first package. That selection fills in the price and validity
 * and is the state the buy button acts on. Depending on useRMB, buying either sends one purchase
 * request directly or opens a payment-type dialog that starts a WeChat or Alipay charge.
 */
package com.bratetix.onetwo.module.room.shouhu.kaitong;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.pay.AliPayResponse;
import com.bratetix.onetwo.pojo.pay.WxPayResponse;
import com.bratetix.onetwo.pojo.shop.ShouHuItem;
import com.bratetix.onetwo.pojo.shop.ShouHuListResponse;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KaiShouHu2Activity extends BaseActivity {

    private ImageView iv_top;
    private ImageView iv_back;
    private TextView tv_unit;
    private TextView tv_tqmsg;
    private ImageView iv_arrow;
    private LinearLayout tqLL;
    private TextView tv_user;
    private TextView tv_kaitong;
    private TextView tv_price;
    private TextView tv_time;

    private MyRecyclerView rv_viplist;

    /**
     * Chooses the payment mode. When false, the unit label shows the app's configured balance name
     * and kaitong buys directly. When true, the label shows the RMB unit and kaitong goes through
     * the payment dialog.
     */
    private boolean useRMB = false;

    private String mNickName;
    private String mUserid;
    private String mRoomNumber;

    /**
     * Backing list shared with mAdapter; initList creates it and queryVipList refills it in place,
     * so the adapter keeps the same list instance.
     */
    private ArrayList<ShouHuItem> mVips;
    /**
     * Cache of row click listeners keyed by package id, filled lazily by addItemListener and
     * emptied in onDestroy.
     */
    private HashMap<String, ItemClickListener> mUserInfoListeners;

    /**
     * Package the user last picked; null until the first select call, and kaitong does nothing
     * while it is null.
     */
    private ShouHuItem mSelectedItem;
    private ItemAdapter mAdapter;
    /**
     * A single event instance, reused for every post once the list has loaded.
     */
    private BuyShouHuListData buyShouHuListData = new BuyShouHuListData();

    /**
     * Puts the three values under the keys that onGetIntent reads back, so the key strings here
     * and there must stay the same.
     */
    public static void startFrom(Context context, String roomnumber, String userid, String nickname) {
        Intent intent = new Intent(context, KaiShouHu2Activity.class);
        intent.putExtra("roomnumber", roomnumber);
        intent.putExtra("userid", userid);
        intent.putExtra("nickname", nickname);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle bundle) {
        setContentView(R.layout.activity_kaishouhu2);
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
        // Registering before super.onCreate puts the subscriber in place before anything the base
        // class runs from onCreate, so the list-loaded event cannot be posted to an unregistered
        // receiver; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle bundle) {
        tv_user.setText(mNickName + "(" + mRoomNumber + ")");
        // tqmsgExpand starts as true, so this first toggle leaves the privilege text collapsed: 3
        // lines with the arrow rotated 90 degrees.
        changeTqMseeage();
        initList();
        // Must come after initList, because the success callback fills mVips and relies on it no
        // longer being null.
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
        tv_user = (TextView) findViewById(R.id.tv_user);
        tv_kaitong = (TextView) findViewById(R.id.tv_kaitong);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_time = (TextView) findViewById(R.id.tv_time);
        rv_viplist = (MyRecyclerView) findViewById(R.id.rv_list);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        // Keeps the banner at a fixed aspect ratio to the screen width; for example, 1080 px wide
        // gives (int)(1080 * 0.346) = 373 px tall.
        iv_top.getLayoutParams().height = (int) (DisplayUtil.getDisplayMetrics(this).widthPixels * 0.346f);
        // Decodes the banner only when there is no usable cached bitmap, because onDestroy
        // recycles it and sets the field to null.
        if (bitmapJianxi == null || bitmapJianxi.isRecycled()) {
            bitmapJianxi = BitmapLoader.decodeResource(getResources(), R.drawable.kaishouhutop);
        }
        iv_top.setImageBitmap(bitmapJianxi);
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
        tqLL.setOnClickListener(this);
        iv_arrow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_kaitong:
                kaitong();
                break;
            // The whole privilege row and its arrow share one toggle, so tapping either one
            // expands or collapses the text.
            case R.id.tqLL:
            case R.id.iv_arrow:
                changeTqMseeage();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        clearItemListener();
        // Recycles the banner bitmap and nulls the field, so a later onInitViews sees null and
        // decodes it again instead of showing a recycled bitmap.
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
        mAdapter = new ItemAdapter(this, mVips);
        // Two spans per row; bindItem sizes each cell to half of the screen width minus a gap to
        // match.
        AutoMeasureGrideLayoutManager myLinearLayoutManager = new AutoMeasureGrideLayoutManager(this, 2);
        rv_viplist.setLayoutManager(myLinearLayoutManager);
        rv_viplist.setAdapter(mAdapter);
    }

    /**
     * Fetches the packages for mRoomNumber. Every failure path (network error, a non-200 api_code,
     * or any exception while parsing or copying) shows a toast and finishes the activity, because
     * the screen cannot be used without the list.
     */
    private void queryVipList() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("roomnumber", mRoomNumber);

        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/vip/guard?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable ex) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                finish();
            }

            @Override
            public void onSuccess(String json) {
                try {
                    Gson g = new Gson();
                    ShouHuListResponse r = g.fromJson(json, ShouHuListResponse.class);
                    // A null reply from Gson or a null data list throws inside this try, so it
                    // ends in the parse-error toast and finish.
                    if (r.getApi_code().equals("200")) {
                        mVips.clear();
                        mVips.addAll(r.data);
                        // Only the event subscriber picks the first package and calls
                        // notifyDataSetChanged through select; the adapter itself is not notified
                        // here.
                        EventBus.getDefault().post(buyShouHuListData);
                    } else {
                        showToastShort(r.getApi_msg(getResources().getString(R.string.KaiShouHu_tip_3)));
                        finish();
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                    finish();
                }
            }
        });
    }

    /**
     * Runs on the main thread, so it can update views even though the event is posted from the
     * HTTP callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListChange(BuyShouHuListData buyShouHuListData) {
        showJianXi();
    }

    // 缓存save
    private Bitmap bitmapJianxi;

    /**
     * Flips tqmsgExpand and applies the new state: expanded shows 5 lines with the arrow at 270
     * degrees, collapsed shows 3 lines with the arrow at 90 degrees.
     */
    private void changeTqMseeage() {
        tqmsgExpand = !tqmsgExpand;
        if (tqmsgExpand) {
            iv_arrow.setRotation(270);
            tv_tqmsg.setMaxLines(5);
        } else {
            iv_arrow.setRotation(90);
            tv_tqmsg.setMaxLines(3);
        }
    }

    /**
     * Selects the first package by default; when the list is empty, the selection, price and
     * validity are left unchanged.
     */
    private void showJianXi() {
        if (mVips.isEmpty()) {
            return;
        }
        select(mVips.get(0));
    }

    /**
     * Starts a purchase of mSelectedItem. It returns silently when the list is empty or nothing is
     * selected.
     */
    private void kaitong() {
        if (mVips == null || mVips.size() == 0) {
            return;
        }

        ShouHuItem shouHuItem = mSelectedItem;
        if (shouHuItem == null) {
            return;
        }
        // The package id is sent to the server as the purchase type.
        String type = shouHuItem.id;

        // The id and price are saved in fields because the pay dialog calls wxPay or aliPay later,
        // and those methods read these fields instead of taking arguments.
        if (useRMB) {
            paytype = mSelectedItem.id;
            payRMB = mSelectedItem.price;
            showPayDialog();
        } else {
            // Every path out of the request calls dismissProgress, including a parse exception,
            // because the catch in onSuccess falls through to it.
            showProgress();
            HttpClient.ActionParam param = new HttpClient.ActionParam();
            // The guarded user is the one passed in through startFrom, not the signed-in user; the
            // signed-in user's token is sent with it.
            param.addParam("guard_userid", mUserid);
            param.addParam("type", type);
            param.addParam("platform", "android");
            param.addParam("token", App.getApp().getUserInfo().token);
            HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "ajax/buy_guard.php?", param, new HttpCallback() {
                @Override
                public void onFailure(Throwable ex) {
                    super.onFailure(ex);
                    dismissProgress();
                    showToastShort(getResources().getString(R.string.Tip_Net_E));
                }

                @Override
                public void onSuccess(String json) {
                    super.onSuccess(json);
                    try {
                        Gson g = new Gson();
                        ResponseResult r = g.fromJson(json, ResponseResult.class);
                        // Shows the reply's message, with a default string passed in, for any
                        // reply that parses, whatever its api_code, then calls getSelfUserInfo.
                        showToastShort(r.getApi_msg(getResources().getString(R.string.KaiShouHu_tip_1)));
                        // 刷新自己的信息
                        getSelfUserInfo();
                    } catch (Exception e) {
                        showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                    }
                    dismissProgress();
                }
            });
        }
    }

    /**
     * Created on first use by showPayDialog and shown again on later purchases.
     */
    private PayTypeDialog payTypeDialog;
    /**
     * Package id and price saved by kaitong for the charge requests.
     */
    private String paytype;
    private String payRMB;
    private IWXAPI WXApi;

    /**
     * The listener is attached only when the dialog is first built, so later calls just show it
     * again.
     */
    private void showPayDialog() {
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
        // The API object is created and registered once, then reused for every later charge.
        if (WXApi == null) {
            WXApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            WXApi.registerApp("YOUR_WECHAT_APP_ID");
        }

        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("amount", payRMB);
        param.addParam("paytype", paytype);
        param.addParam("showuserid", mUserid);

        showProgress();
        // Asks the server to create a WeChat charge for payRMB and paytype on behalf of mUserid.
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/charge/wx/android?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable ex) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                dismissProgress();
            }

            @Override
            public void onSuccess(String json) {
                try {
                    Gson g = new Gson();
                    WxPayResponse r = g.fromJson(json, WxPayResponse.class);
                    // On api_code 200, every reply field is copied into a PayReq and handed to the
                    // WeChat SDK; otherwise the server message is shown, with a default string
                    // passed in.
                    if (r.getApi_code().equals("200")) {

                        PayReq request = new PayReq();
                        request.appId = r.appid;
                        request.partnerId = r.partnerid;
                        request.prepayId = r.prepayid;
                        request.nonceStr = r.noncestr;
                        request.timeStamp = r.timestamp;
                        request.packageValue = r.packageValue;
                        request.sign = r.sign;
                        WXApi.sendReq(request);
                    } else {
                        showToastShort(r.getApi_msg(getResources().getString(R.string.Balance_tip_1)));
                    }

                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));

                }
                // Sits outside the try, so the progress indicator is cleared on both success and
                // parse failure.
                dismissProgress();

            }
        });


    }

    private void wxH5Pay() {
        String extra = App.getApp().getUserInfo().usernumber + "_" + payRMB;
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("extra", extra);
        param.addParam("from", "android");
        param.addParam("type", "weixin");
        param.addParam("amount", payRMB);
        param.addParam("paytype", paytype);
        param.addParam("showuserid", mUserid);

        ArrayList<RequestParam.ParamKV> pms = param.getParams();
        String url = "";
        for (int i = 0; i < pms.size(); i++) {
            RequestParam.ParamKV pdrpm1 = pms.get(i);
            if (i == 0) {
                url += pdrpm1.getKey() + "=" + pdrpm1.getValue();
            } else {
                url += "&" + pdrpm1.getKey() + "=" + pdrpm1.getValue();
            }
        }
        Intent intent = new Intent();
        intent.putExtra("url", ApiUrls.mainHostResolved + "w11/goto/h5pay?" + url);
        WebActivity.startFrom(this, intent);


    }


    /**
     * Asks the server for an Alipay order and passes its fields, along with the saved price, as
     * extras to AliPayActivity, which handles the payment.
     */
    private void aliPay() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("amount", payRMB);
        param.addParam("paytype", paytype);
        param.addParam("showuserid", mUserid);

        showProgress();
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/charge/zfb/android?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable ex) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                dismissProgress();
            }

            @Override
            public void onSuccess(String json) {
                try {
                    Gson g = new Gson();
                    AliPayResponse r = g.fromJson(json, AliPayResponse.class);
                    // Only api_code 200 opens the payment screen; any other code shows the server
                    // message with a default string passed in.
                    if (r.getApi_code().equals("200")) {

                        Intent intent = new Intent(KaiShouHu2Activity.this, AliPayActivity.class);
                        intent.putExtra("price", payRMB);
                        intent.putExtra("orderid", r.orderid);
                        intent.putExtra("body", r.info_order);
                        intent.putExtra("notifyurl", r.notify_url);
                        intent.putExtra("partner", r.partner);
                        intent.putExtra("private", r.private_key);
                        intent.putExtra("seller", r.seller_email);
                        startActivity(intent);


                    } else {
                        showToastShort(r.getApi_msg(getResources().getString(R.string.Balance_tip_1)));
                    }

                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                dismissProgress();

            }
        });

    }

    private void aliH5Pay() {
        String extra = App.getApp().getUserInfo().usernumber + "_" + payRMB;
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("extra", extra);
        param.addParam("from", "android");
        param.addParam("type", "alipay");
        param.addParam("amount", payRMB);
        param.addParam("paytype", paytype);
        param.addParam("showuserid", mUserid);

        ArrayList<RequestParam.ParamKV> pms = param.getParams();
        String url = "";
        for (int i = 0; i < pms.size(); i++) {
            RequestParam.ParamKV pdrpm1 = pms.get(i);
            if (i == 0) {
                url += pdrpm1.getKey() + "=" + pdrpm1.getValue();
            } else {
                url += "&" + pdrpm1.getKey() + "=" + pdrpm1.getValue();
            }
        }
        Intent intent = new Intent();
        intent.putExtra("url", ApiUrls.mainHostResolved + "w11/goto/h5pay?" + url);
        WebActivity.startFrom(this, intent);


    }

    /**
     * Returns the listener cached under key, creating one only when none exists. If two items
     * share an id, both rows get the first item's listener, so tapping either row selects that
     * first item.
     */
    private ItemClickListener addItemListener(String key, ShouHuItem item) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        ItemClickListener listener = mUserInfoListeners.get(key);
        if (listener == null) {
            listener = new ItemClickListener(item);
            mUserInfoListeners.put(key, listener);
        }
        return listener;
    }

    /**
     * Empties the cache so the stored listeners and their items are released when the activity is
     * destroyed.
     */
    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    /**
     * Holds the item its row was bound to and selects that item when the row is tapped.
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

    /**
     * Inflates a grid cell for each package and marks the cell whose id matches the current
     * selection.
     */
    private class ItemAdapter extends BaseAdapter {

        public ItemAdapter(Context context, ArrayList<ShouHuItem> data) {
            super(context, data);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View convertView, int viewType) {
            return newViewHolder(parent, convertView, viewType);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_buy_shouhu_list, parent, false);
        }

        protected ItemViewHolder newViewHolder(ViewGroup parent, View convertView, int viewType) {
            return new ItemViewHolder(convertView);
        }

        protected void bindItem(ItemViewHolder holder, int position) {
            int w = DisplayUtil.getDisplayMetrics(getContext()).widthPixels;
            int gap = DisplayUtil.dpToPx(30f, getContext());
            // Example: 1080 px wide, with dpToPx giving 90 px for the 30 dp gap, yields (1080 -
            // 90) / 2 = 495 px per cell.
            int itemSize = (w - gap) / 2;
            holder.itemView.getLayoutParams().width = itemSize;
            ShouHuItem item = (ShouHuItem) getItem(position);
            holder.nameView.setText(item.name);
            // With no selection yet, every name is unselected; after that, only the cell whose id
            // equals the selected id is marked, so selection is matched by id rather than by
            // object.
            if (mSelectedItem == null) {
                holder.nameView.setSelected(false);
            } else {
                holder.nameView.setSelected(item.id.equals(mSelectedItem.id));
            }
            // Listeners come from the id-keyed cache, so rebinding a recycled view does not create
            // a new listener each time.
            holder.itemView.setOnClickListener(addItemListener(item.id, item));
        }
    }

    /**
     * Caches the name view so each bind does not call findViewById again.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {


        public TextView nameView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * The single point where the selection changes; both the default selection and row taps come
     * through here.
     */
    private void select(ShouHuItem item) {
        mSelectedItem = item;
        // Rebinds every cell so the old selection's highlight is cleared and the new one is shown.
        mAdapter.notifyDataSetChanged();
        tv_time.setText(item.validity);
        tv_price.setText(item.price);
    }

    /**
     * Starts true so that the first changeTqMseeage call in afterOnCreate leaves the text
     * collapsed.
     */
    private boolean tqmsgExpand = true;//消息是否是展开状态

}
