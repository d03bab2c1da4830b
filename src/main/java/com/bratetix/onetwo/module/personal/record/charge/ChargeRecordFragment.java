/*
 * Shows the user's charge records as a paged list with pull-to-refresh and pull-up load-more.
 * Loading waits until the fragment is first visible, when initData builds the list and adapter,
 * shows progress and requests page 0. Every request, success or failure, ends by posting a
 * ChargeListData event that the fragment receives on the main thread, where it stops the pull
 * animations, hides progress and redraws the list. When the list ends up empty one null
 * placeholder is added so the adapter can draw a single full-size empty layout instead of record
 * rows.
 */
package com.bratetix.onetwo.module.personal.record.charge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.pojo.record.ChargeRecordItem;
import com.bratetix.onetwo.pojo.record.ChargeRecordResponse;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.okhttp.simple.HttpCallback;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 充值记录
 */

@SuppressLint("ValidFragment")
public class ChargeRecordFragment extends BaseFragment {

    /**
     * Modes tell the response handler whether to replace the list (refresh) or append to it (load
     * more).
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private int currentMode = MODE_REFRESH;

    private MyRecyclerView rv_users;
    private RecordAdapter mUserAdapter;
    private ArrayList<ChargeRecordItem> mUsers;
    private PullLayout pullView;
    private int pageNo = 0; // 都是从0 开始加载第一页
    private int pageNum = 15; // 默认每页加载个数
    /**
     * One event object reused for every post; EventBus delivers it to every registered
     * ChargeListData subscriber, including other live instances of this fragment.
     */
    private ChargeListData searchKeyListData = new ChargeListData();
    private boolean haveListData = true; // 是否有列表数据，默认为有
    private String balanceName;
    private String successTxt;
    private String failTxt;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_chargerecord);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration is paired with unregister in onDestroy; without it onListDataChange never
        // runs and the progress and pull animations never finish.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        balanceName = App.getApp().getAppConfig().balance_name;
        successTxt = getResources().getString(R.string.Record_txt_6);
        failTxt = getResources().getString(R.string.Record_txt_7);
        pullView.setDelayDist(150.0F);
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // Starting the load here rather than in afterOnCreate means a page that is never shown
        // makes no request.
        initData();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        pullView = (PullLayout) findViewById(R.id.pullView);
        rv_users = (MyRecyclerView) findViewById(R.id.rv_users);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullLayout) {
                // A refresh restarts at page 0 and the successful response replaces the whole
                // list.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getUserList();
            }

            @Override
            public void onLoadMore(PullLayout pullLayout) {
                // The next page is derived from the items already held, e.g. 30 items at 15 per
                // page requests page 2; a short last page rounds down, e.g. 20 items requests page
                // 1 again.
                pageNo = mUsers.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getUserList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initData() {
        initList();
        showProgress();
        getUserList();
    }

    /**
     * Must run before getUserList, because onLoadMore and both response callbacks read mUsers.
     */
    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new RecordAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
    }

    private class RecordAdapter extends BaseAdapter {

        public RecordAdapter(Context appContext, ArrayList<ChargeRecordItem> dataList) {
            super(appContext, dataList);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return buildViewHolder(parent, itemView, viewType);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((RecordViewHolder) holder, position);
        }

        @Override
        public int getItemViewType(int position) { // 当数据为空的时候显示空布局
            // Every row gets the same type from haveListData; when it is false the list holds only
            // the null placeholder, so exactly one empty-layout row is drawn.
            return haveListData ? 0 : 1;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return haveListData ? LayoutInflater.from(getContext()).inflate(R.layout.item_charge_record, parent, false) : LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
        }

        protected RecordViewHolder buildViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new RecordViewHolder(itemView);
        }

        protected void bindItemView(final RecordViewHolder vh, int position) {
            if (haveListData) {
                // Only the placeholder is null, and it exists only when haveListData is false; the
                // null check still guards the cast result.
                ChargeRecordItem item = (ChargeRecordItem) getItem(position);
                if (item != null) {
                    // A status of 1 shows the success text; every other value shows the failure
                    // text.
                    if (item.status == 1) {
                        vh.statusText.setText(successTxt);
                    } else {
                        vh.statusText.setText(failTxt);
                    }
                    // created_at holds seconds as a string; multiplying by 1000 gives the
                    // milliseconds DateUtil.formatTime expects.
                    vh.timeText.setText(DateUtil.formatTime(Long.parseLong(item.created_at) * 1000, "yyyy-MM-dd HH:mm:ss"));
                    vh.rmbText.setText(item.amount);
                    vh.shellText.setText(item.balanceadd);
                    vh.unitText.setText(balanceName);
                }
            } else {
                // Stretches the empty layout to the recycler's current size so it fills the list
                // area.
                vh.itemView.getLayoutParams().height = rv_users.getHeight();
                vh.itemView.getLayoutParams().width = rv_users.getWidth();
            }
        }
    }

    private class RecordViewHolder extends RecyclerView.ViewHolder {
        public TextView rmbText;
        public TextView shellText;
        public TextView statusText;
        public TextView timeText;
        public TextView unitText;

        public RecordViewHolder(View itemView) {
            super(itemView);
            rmbText = (TextView) itemView.findViewById(R.id.tv_rmb);
            shellText = (TextView) itemView.findViewById(R.id.tv_shell);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            unitText = (TextView) itemView.findViewById(R.id.tv_unit);
        }
    }

    /**
     * Requests page pageNo with pageNum items; what happens to the result depends on currentMode
     * at the time the response arrives.
     */
    private void getUserList() {
        HttpClient.ActionParam params = new HttpClient.ActionParam();
        params.addParam("page", pageNo + "");
        params.addParam("num", pageNum + "");
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/usercharge?", params, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                // Load-more is allowed only when the list is non-empty and an exact multiple of
                // pageNum: 15 or 30 items enable it, 0 or 22 disable it, since a short page means
                // nothing is left.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                // Posted even on failure so the pull animation and progress dialog still end.
                EventBus.getDefault().post(searchKeyListData);
            }

            @Override
            public void onSuccess(String string) {
                try {
                    Gson gson = new Gson();
                    ChargeRecordResponse response = gson.fromJson(string, ChargeRecordResponse.class);
                    // Only api_code "200" changes the list; other codes and parse errors caught
                    // below keep the current items, yet the footer check and event still run.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<ChargeRecordItem> tempUsers = response.data;
                        // In refresh mode the old rows, including any empty placeholder, are
                        // cleared only after a valid response arrives.
                        if (currentMode != MODE_LOADMORE) {
                            mUsers.clear();
                        }
                        if (tempUsers != null && tempUsers.size() != 0) {
                            mUsers.addAll(tempUsers);
                        }
                    }
                } catch (Exception e) {
                }
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(searchKeyListData);
            }
        });


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(ChargeListData listData) {
        if (mUsers == null) {
            return;
        }
        // Both finish calls are made since the event does not say which pull started the request.
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        if (mUsers != null && mUsers.size() != 0 && mUsers.get(0) != null) {
            haveListData = true;
        } else {
            haveListData = false;
            // The null placeholder gives the adapter one row, which it draws with the empty layout
            // because haveListData is now false.
            if (mUsers.size() == 0) {
                mUsers.add(null); // 添加空数据用于布局使用
            }
        }
        // Redraws after the flag changes so every row is rebuilt with the view type that matches
        // the current state.
        mUserAdapter.notifyDataSetChanged();
    }
}
