/*
 * Shows the user's held items from the mydolls endpoint in a pull-to-refresh list, lets each item
 * be exchanged for points, and starts shipping of the held items. Every load posts a JiCunListData
 * event. onListDataChange handles that event on the main thread: it ends the pull, hides progress
 * and chooses between real rows and one null placeholder row drawn as an empty view. The server
 * response sets isNoMoneyUser, isPayed, isBaoYou and mPayRmb, which the submit button reads to
 * pick a confirmation dialog and the fee handed to FaHuoActivity. A successful exchange reloads
 * the list and posts DuiHuanDoneData, which this fragment receives itself to show the result
 * dialog.
 */
package com.bratetix.onetwo.module.personal.wawa;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.personal.wawa.extra.DuiHuanDoneData;
import com.bratetix.onetwo.module.personal.wawa.extra.ExchangeDialog;
import com.bratetix.onetwo.module.personal.wawa.extra.JiCunToShopData;
import com.bratetix.onetwo.module.personal.wawa.jump.FaHuoJumActivity;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.wawa.fahuojicun.FaJiItem;
import com.bratetix.onetwo.pojo.wawa.fahuojicun.FaJiListResponse;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JiCunListFragment extends BaseFragment {


    private PullLayout pullView;
    private MyRecyclerView rv_users;
    private ArrayList<FaJiItem> mUsers;
    private JiCunListAdapter mUserAdapter;
    private TextView tv_submit;
    private TextView tv_tip;

    /**
     * One shared instance, posted as the load-finished signal after every sent list request,
     * whether it succeeded or failed; it carries no rows, which live in mUsers.
     */
    private JiCunListData searchKeyListData = new JiCunListData();
    /**
     * Time in milliseconds of the last request actually sent; getUserList drops any call made less
     * than 500 ms after it.
     */
    private long lastGetTime = 0;
    private String defaultSumary;
    /**
     * Name and point value of the item last tapped for exchange, kept so the success dialog can
     * show them after the asynchronous request returns.
     */
    private String mNowName;
    private String mNowPoint;
    /**
     * Row click listeners cached by item id so rebinding a row reuses its listener; emptied on
     * every successful reload and in onDestroy.
     */
    private HashMap<String, ExchangeClickListener> mUserInfoListeners;
    /**
     * Dialogs are created on first use and then reused for the life of the fragment.
     */
    private BaoYouQuanDialog mWaWaQuanTip;
    private CountDialog mWaWaCountTip;
    private WaQuanCountDialog mWaQuanCountTip;
    private ExchangeDialog mDuiHuanOkTip;
    /**
     * Flags and fee copied from the last successful list response; until one arrives they stay
     * false and null, so submit takes the CountDialog path.
     */
    private boolean isBaoYou = false;
    private boolean isNoMoneyUser = false;
    private boolean isPayed = false;
    private String mPayRmb;//isNoMoneyUser时发货使用的邮费
    private String pointstring;
    /**
     * Number of rows in the last successful response, 0 when it had none.
     */
    private int wwcount = 0;


    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_wawa_jicun);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate and unregistered in onDestroy, so JiCunListData and
        // DuiHuanDoneData are received for the whole life of the fragment.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        defaultSumary = getResources().getString(R.string.UserItem_txt_1);
        pointstring = getResources().getString(R.string.WaWaShop_txt_5);

        // Only pull-down refresh is enabled; the whole list comes in one request, so there is no
        // footer loading.
        pullView.setDelayDist(150);
        pullView.setCanPullFoot(false);
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // initList must run before getUserList, because getUserList returns without loading while
        // mUsers is null; this also makes an onResume call that comes earlier a no-op.
        initList();
        showProgress();
        getUserList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the screen returns, e.g. from the shipping screen; if this lands
        // within 500 ms of the first-visible load, the throttle in getUserList drops it.
        getUserList();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        pullView = (PullLayout) findViewById(R.id.pullView);
        rv_users = (MyRecyclerView) findViewById(R.id.rv_users);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        // The tip row is shown only when the app config has express text; otherwise it takes no
        // space.
        if (TextUtils.isEmpty(App.getApp().getAppConfig().zww_express_explain)) {
            tv_tip.setVisibility(View.GONE);
        } else {
            tv_tip.setText(App.getApp().getAppConfig().zww_express_explain);
            tv_tip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        tv_submit.setOnClickListener(this);

        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullLayout) {
                // A pull goes through the same throttled load as onResume.
                getUserList();
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.tv_submit) {
            if(haveListData && mUsers.size()>0){
                // isNoMoneyUser is checked first and wins over isBaoYou. A paid user gets
                // WaQuanCountDialog. An unpaid one gets BaoYouQuanDialog, which leads to
                // FaHuoJumActivity. A free-shipping user goes straight to FaHuoActivity, and
                // everyone else confirms through CountDialog.
                if(isNoMoneyUser){
                    if(isPayed){
                        showQuanCountTip();
                    }else{
                        showQuanTip();
                    }
                }else if(isBaoYou){
                    goFaHuo();
                }else{
                    showCountTip();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops the cached row listeners, which hold item references, before leaving the event
        // bus.
        clearItemListener();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void goQuanActivity(){
        FaHuoJumActivity.startFromResult(this);
    }

    private void showQuanTip(){
        // The listener is attached only when the dialog is created, so every later show keeps the
        // same confirm action.
        if(mWaWaQuanTip==null){
            mWaWaQuanTip = new BaoYouQuanDialog(getActivity());
            mWaWaQuanTip.setListener(new BaoYouQuanDialog.BaoYouQuanDialogListener() {
                @Override
                public void onConfirm() {
                    goQuanActivity();
                }

                @Override
                public void onCancel() {
                }
            });
        }
        mWaWaQuanTip.show();
    }

    private void showCountTip(){
        if(mWaWaCountTip==null){
            mWaWaCountTip = new CountDialog(getActivity());
            mWaWaCountTip.setListener(new CountDialog.CountDialogListener() {
                @Override
                public void onConfirm() {
                    goFaHuo();
                }

                @Override
                public void onCancel() {

                }
            });
        }
        mWaWaCountTip.show();
    }

    private void showQuanCountTip(){
        if(mWaQuanCountTip ==null){
            mWaQuanCountTip = new WaQuanCountDialog(getActivity());
            mWaQuanCountTip.setListener(new WaQuanCountDialog.WaQuanCountListener() {
                @Override
                public void onConfirm() {
                    goFaHuo();
                }

                @Override
                public void onCancel() {

                }
            });
        }
        mWaQuanCountTip.show();
    }

    private void showDuiHuanOkTip(){
        if(mDuiHuanOkTip==null){
            mDuiHuanOkTip = new ExchangeDialog(getActivity());
            mDuiHuanOkTip.setListener(new ExchangeDialog.ExchangeDialogListener() {
                @Override
                public void onConfirm() {
                    // Tag 0 asks MyWaWaActivity to finish and then post tag 1.
                    EventBus.getDefault().post(new JiCunToShopData(JiCunToShopData.MYWAWA));
                }

                @Override
                public void onCancel() {

                }
            });
        }
        // Set on every show because the name and point change with each exchange, while the dialog
        // object is reused.
        mDuiHuanOkTip.setReplacements(mNowName, mNowPoint);
        mDuiHuanOkTip.show();
    }

    private void goFaHuo(){
        // Fee given to FaHuoActivity: "0" for free shipping, mPayRmb for a no-money user even when
        // isBaoYou is also set, otherwise the configured zww_express_money.
        String count = "0";
        if(isNoMoneyUser){
            count = mPayRmb;
        }else if(!isBaoYou){
            count = App.getApp().getAppConfig().zww_express_money;
            count = App.getApp().getAppConfig().zww_express_money;
        }
        FaHuoActivity.startFrom(getActivity(), count);
    }

    private void initList() {
        mUsers = new ArrayList<>();
        // The adapter holds this same list object, so later clear and addAll calls on mUsers
        // appear after notifyDataSetChanged without a new adapter.
        mUserAdapter = new JiCunListAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
    }

    private void getUserList() {
        // Null until initList runs, so loads requested before the first visible show are ignored.
        if (mUsers == null) {
            return;
        }
        long now = DateUtil.currentTimeMillis();
        // Example: calls at 1000 ms and 1300 ms; the second sees 300 < 500 and returns without a
        // request or event, while a call at 1600 ms passes and sets lastGetTime to 1600.
        if (now - lastGetTime < 500) {
            pullView.finishRefresh();
            return;
        }
        lastGetTime = now;

        HttpClient.ActionParam param = new HttpClient.ActionParam();
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved  + "w11/mydolls?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                EventBus.getDefault().post(searchKeyListData);
            }

            @Override
            public void onSuccess(String json) {
                try {
                    Gson gson = new Gson();
                    FaJiListResponse response = gson.fromJson(json, FaJiListResponse.class);
                    // Only a "200" code replaces the rows and flags; another code or a parse
                    // exception keeps the previous rows and flags, and the event below is posted
                    // either way so pull and progress still end.
                    if (response.getApi_code().equals("200")) {
                        isBaoYou = response.isBaoYou();
                        isNoMoneyUser = response.isNoMoneyUser();
                        isPayed = response.isPayed();
                        mPayRmb = response.youfei;
                        ArrayList<FaJiItem> data_hold = response.data_hold;
                        mUsers.clear();
                        // Listeners are cleared with the rows, so an id that comes back gets a new
                        // listener bound to the new item object.
                        clearItemListener();
                        if ((data_hold == null) || (data_hold.size() == 0)) {
                            wwcount = 0;
                        } else {
                            mUsers.addAll(data_hold);
                            wwcount=data_hold.size();
                        }
                    }
                } catch (Exception e) {

                }
                EventBus.getDefault().post(searchKeyListData);
            }


        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(JiCunListData data) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        // An empty list gets one null entry so the adapter has one row to draw as the empty view;
        // a list whose only entry is that null, left after a failed or non-200 reload, also counts
        // as no data.
        if ((mUsers == null) || (mUsers.size() == 0)) {
            haveListData = false;
            mUsers.add(null);
        } else {
            haveListData = true;
            if (mUsers.size() == 1) {
                FaJiItem user = mUsers.get(0);
                if (user == null) {
                    haveListData = false;
                }
            }
        }
        mUserAdapter.notifyDataSetChanged();
    }

    /**
     * Read by the adapter for every row, so all rows switch together between the item layout and
     * the empty layout; starts true.
     */
    private boolean haveListData = true;

    private class JiCunListAdapter extends BaseAdapter<FaJiItem, ItemViewHolder> {

        public JiCunListAdapter(Context context, ArrayList<FaJiItem> mDatas) {
            super(context, mDatas);
        }

        @Override
        public int getItemViewType(int position) {
            // Separate view types keep RecyclerView from reusing an item holder for the empty
            // layout or the other way round.
            if (haveListData) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_wawa_jicun, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }
        }

        @Override
        protected ItemViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            // One holder type serves both layouts; afterBindViewHolder touches the item fields
            // only when haveListData is true.
            return new ItemViewHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(ItemViewHolder holder, int position) {
            if (haveListData) {
                FaJiItem user = getItem(position);
                if (user != null) {
                    ImageLoader.loadOriginal(getContext(), holder.wawaImage, ApiUrls.getImageUrl(user.img));
                    holder.nameText.setText(user.name);
                    holder.timeText.setText(user.time);
                    // Every letter "n" in the template is replaced by the point value, so the
                    // template must contain "n" only where the number goes.
                    holder.pointText.setText(pointstring.replace("n", user.point));
                    // Returns the cached listener for this id, so rebinding while scrolling does
                    // not create a new one each time.
                    holder.exchangeButton.setOnClickListener(addItemListener(user.id, user));
                }
            } else {
                // Stretches the single empty row to the RecyclerView's current size so the empty
                // view fills the list area.
                holder.itemView.getLayoutParams().height =rv_users.getHeight();
                holder.itemView.getLayoutParams().width =rv_users.getWidth();
            }

        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView wawaImage;
        public TextView nameText;
        public TextView timeText;
        public TextView pointText;
        public TextView exchangeButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            wawaImage = (ImageView) itemView.findViewById(R.id.iv_wawa);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            pointText = (TextView) itemView.findViewById(R.id.tv_jifen);
            exchangeButton = (TextView) itemView.findViewById(R.id.tv_duihuan);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDuiHuanDone(DuiHuanDoneData data) {
        showDuiHuanOkTip();
    }

    /**
     * Returns the listener cached for id or creates one bound to user; if two rows share an id,
     * both get the first row's listener and item.
     */
    private ExchangeClickListener addItemListener(String id, FaJiItem user) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        ExchangeClickListener listener = mUserInfoListeners.get(id);
        if (listener == null) {
            listener = new ExchangeClickListener(user);
            mUserInfoListeners.put(id, listener);
        }
        return listener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    private class ExchangeClickListener implements View.OnClickListener {

        private FaJiItem item;

        public ExchangeClickListener(FaJiItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.tv_duihuan) {
                // Saved before the request so showDuiHuanOkTip can read them when the asynchronous
                // success arrives.
                mNowName = item.name;
                mNowPoint = item.point;
                duihuan(item.id);
            }
        }
    }


    private void duihuan(String id) {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("id", id);
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved  + "w11/mydolls_exchange?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String json) {
                try {
                    Gson gson = new Gson();
                    ResponseResult responseResult = gson.fromJson(json, ResponseResult.class);
                    if (responseResult.getApi_code().equals("200")) {
                        // Reloads the list unless within the 500 ms throttle, and posts
                        // DuiHuanDoneData, which onDuiHuanDone in this fragment turns into the
                        // result dialog.
                        getUserList();
                        EventBus.getDefault().post(new DuiHuanDoneData());
                    } else {
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.WaWa_tip_5)));
                    }
                } catch (Exception e) {
                    // Reached when the response cannot be parsed or has no api code.
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });


    }

}
