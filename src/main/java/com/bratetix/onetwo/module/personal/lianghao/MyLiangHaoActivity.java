/*
 * Lists the user's numbers in a two-column grid; tapping an entry makes it the active one, and the
 * plus button renews whichever entry is active. queryMyHorse fetches the list into mLives, which
 * the adapter reads directly. Every request path ends by posting the shared listDataChange marker,
 * which onListDataChange handles on the main thread to stop the pull-to-refresh, hide progress and
 * redraw. Each row's click listener comes from a cache keyed by item id, and that cache must be
 * cleared whenever mLives is refilled.
 */
package com.bratetix.onetwo.module.personal.lianghao;

import android.content.Context;
import android.content.Intent;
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
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.mulianghao.MyLiangHaoItem;
import com.bratetix.onetwo.pojo.mulianghao.MyLiangHaoResponse;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.pulllayout.PullLayout;
import lib.recyclerview.GridLayoutManager;
import lib.util.DisplayUtil;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyLiangHaoActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_plus;

    private MyRecyclerView rv_horselist;
    private PullLayout pullView;

    /**
     * Shared with HorseAdapter as its backing list. It is cleared and refilled in place rather
     * than replaced, so the adapter keeps seeing the same list object.
     */
    private ArrayList<MyLiangHaoItem> mLives;
    private HorseAdapter mLiveAdapter;

    /**
     * Cell width in pixels, half the screen width so two grid columns fit.
     */
    private int mCoverSize;

    /**
     * Maps an item id to the listener attached to that item's row, so rebinding a row reuses one
     * listener object.
     */
    private HashMap<String, ActiveClickListener> mUserInfoListeners;

    /**
     * Label shown in place of a day count for entries whose price is not positive.
     */
    private String yongjiu;

    public static void startFrom(Context context, Intent in) {
        if (in == null) {
            in = new Intent(context, MyLiangHaoActivity.class);
        } else {
            in.setClass(context, MyLiangHaoActivity.class);
        }
        context.startActivity(in);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mylianghao);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The label is read and the list built before the first query, because the response
        // handler fills mLives and the adapter binds rows using yongjiu.
        yongjiu = getResources().getString(R.string.MLiangHao_txt_4);
        // Only pull-to-refresh is used; there is no paging footer.
        pullView.setNeedFooter(false);
        initLiveList();
        showProgress();
        queryMyHorse();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = findViewById(R.id.iv_back);
        tv_plus = findViewById(R.id.tv_plus);
        rv_horselist = findViewById(R.id.rv_lianghaolist);
        pullView = findViewById(R.id.pullView);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_plus.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullLayout) {
                MyLiangHaoActivity.this.queryMyHorse();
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
            case R.id.tv_plus:
                // Renews only the first active entry; nothing happens if no entry is active or the
                // list is empty.
                MyLiangHaoItem validHorse = getValidHorse();
                if (validHorse != null) {
                    buy(validHorse.id);
                }
                break;
        }
    }

    private MyLiangHaoItem getValidHorse() {
        for (MyLiangHaoItem item : mLives) {
            if (item == null) {
                continue;
            }
            if (item.active == 1) {
                return item;
            }
        }
        return null;
    }

    private void initLiveList() {
        // On a 1080-pixel-wide screen this gives 540, and rows are then sized 540 by 270.
        mCoverSize = DisplayUtil.getDisplayMetrics(this).widthPixels / 2;
        mLives = new ArrayList<>();
        mLiveAdapter = new HorseAdapter(this, mLives);
        rv_horselist.setLayoutManager(new GridLayoutManager(this, 2));
        rv_horselist.setAdapter(mLiveAdapter);
    }

    private void queryMyHorse() {
        // Sends a GET with no parameters; the listDataChange post on every path settles the
        // progress and refresh state.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/users/haoma?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                EventBus.getDefault().post(listDataChange);
            }

            @Override
            public void onSuccess(String str) {
                try {
                    MyLiangHaoResponse response = new Gson().fromJson(str, MyLiangHaoResponse.class);
                    // Only a "200" response replaces the list; any other code leaves the current
                    // entries in place.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<MyLiangHaoItem> data = response.data;
                        mLives.clear();
                        // Cached listeners hold the item objects of the previous response, so they
                        // are dropped together with those items. Otherwise a reused listener would
                        // activate an object no longer in mLives.
                        clearItemListener();
                        if (data != null && data.size() != 0) {
                            mLives.addAll(data);
                        }
                    }
                } catch (Exception e) {

                }
                // Posted after the try block so the refresh and progress indicators stop even when
                // parsing fails.
                EventBus.getDefault().post(listDataChange);
            }
        });
    }

    private LiangHaolistData listDataChange = new LiangHaolistData();//只是个标识无其他意义

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(LiangHaolistData change) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        mLiveAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        clearItemListener();
        super.onDestroy();
    }

    private class HorseAdapter extends BaseAdapter {

        public HorseAdapter(Context context, ArrayList<MyLiangHaoItem> data) {
            super(context, data);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_mylianghaolist, parent, false);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new HorseViewHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            HorseViewHolder holder = (HorseViewHolder) viewHolder;
            MyLiangHaoItem model = (MyLiangHaoItem) getItem(position);
            if (model == null) {
                return;
            }
            // Each cell is forced to the computed size regardless of the item layout's own
            // dimensions.
            holder.itemView.getLayoutParams().width = mCoverSize;
            holder.itemView.getLayoutParams().height = mCoverSize / 2;

            holder.nameText.setText(model.haoma_info.haoma);
            if (model.active == 1) {
                holder.validIcon.setVisibility(View.VISIBLE);
            } else {
                holder.validIcon.setVisibility(View.INVISIBLE);
            }
            // Paid entries show the whole days left until expiration; free ones show the yongjiu
            // label and hide the unit text.
            if (model.haoma_info.price > 0) {
                String str = model.expiration;
                if (TextUtils.isEmpty(str)) {
                    // A missing expiration is replaced by the formatted time 0, so parseTime
                    // always gets a string in the expected pattern.
                    str = DateUtil.formatTime(0, "yyyy-MM-dd HH:mm:ss");
                }
                long stamp = DateUtil.parseTime(str, "yyyy-MM-dd HH:mm:ss");
                long extil = stamp - DateUtil.currentTimeMillis();
                // Division truncates toward zero: an expiration 36 hours away gives 1 day, and one
                // 12 hours past gives 0 before the clamp. Anything further in the past is clamped
                // to 0.
                long days = extil / (1000 * 60 * 60 * 24);
                if (days < 0) {
                    days = 0;
                }
                holder.dayText.setText(String.valueOf(days));
                holder.unitText.setVisibility(View.VISIBLE);
            } else {
                holder.dayText.setText(yongjiu);
                holder.unitText.setVisibility(View.GONE);
            }
            // The listener comes from the id-keyed cache, so a rebound row keeps the same listener
            // until the cache is cleared.
            holder.itemView.setOnClickListener(addItemListener(model.id, model));
        }

    }

    /**
     * Holds the row's views, looked up once, so binding does not repeat the lookups.
     */
    private class HorseViewHolder extends RecyclerView.ViewHolder {
        public ImageView noUserIcon;
        private TextView unitText;
        private TextView dayText;
        private TextView nameText;
        private ImageView validIcon;

        public HorseViewHolder(View itemView) {
            super(itemView);
            unitText = (TextView) itemView.findViewById(R.id.tv_unit);
            dayText = (TextView) itemView.findViewById(R.id.tv_day);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            validIcon = (ImageView) itemView.findViewById(R.id.iv_valid);
            noUserIcon = (ImageView) itemView.findViewById(R.id.iv_nouser);
        }
    }

    /**
     * POSTs a renewal for the given id with an empty ActionParam. On success it refreshes the user
     * info and reloads the list so the new expiration shows; progress is dismissed on every
     * outcome.
     */
    private void buy(String horse_id) {
        showProgress();
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/haoma/renew/" + horse_id + "?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                dismissProgress();
            }

            @Override
            public void onSuccess(String str) {
                try {
                    ResponseResult result = new Gson().fromJson(str, ResponseResult.class);
                    if (result.getApi_code().equals("200")) {
                        showToastShort(result.getApi_msg(getResources().getString(R.string.MLiangHao_tip_1)));
                        getSelfUserInfo();
                        queryMyHorse();
                    } else {
                        showToastShort(result.getApi_msg(getResources().getString(R.string.MLiangHao_tip_2)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                dismissProgress();
            }
        });
    }

    /**
     * Asks the server to make this entry the active one; on success the change is mirrored locally
     * without reloading the list.
     */
    private void activeHorse(MyLiangHaoItem horse) {
        showProgress();
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/users/haoma/active/" + horse.id + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                dismissProgress();
            }

            @Override
            public void onSuccess(String str) {
                try {
                    ResponseResult result = new Gson().fromJson(str, ResponseResult.class);
                    if (result.getApi_code().equals("200")) {
                        showToastShort(result.getApi_msg(getResources().getString(R.string.MLiangHao_tip_3)));
                        // Every loaded entry is marked inactive before the chosen one is marked
                        // active, so at most one row shows the valid icon after the redraw posted
                        // next.
                        for (MyLiangHaoItem item : mLives) {
                            item.active = 0;
                        }
                        horse.active = 1;
                        EventBus.getDefault().post(listDataChange);
                        getSelfUserInfo();
                    } else {
                        showToastShort(result.getApi_msg(getResources().getString(R.string.MLiangHao_tip_4)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                dismissProgress();
            }
        });
    }

    /**
     * Captures the item when created, so a tap acts on that exact object.
     */
    private class ActiveClickListener implements View.OnClickListener {
        private MyLiangHaoItem horse;

        public ActiveClickListener(MyLiangHaoItem horse) {
            this.horse = horse;
        }

        @Override
        public void onClick(View v) {
            activeHorse(horse);
        }
    }

    /**
     * Creates the map on first use and returns the existing listener when the id is already
     * cached, in which case the passed item is ignored.
     */
    private ActiveClickListener addItemListener(String id, MyLiangHaoItem horse) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }

        ActiveClickListener l = mUserInfoListeners.get(id);
        if (l == null) {
            l = new ActiveClickListener(horse);
            mUserInfoListeners.put(id, l);
        }
        return l;
    }

    /**
     * Does nothing when no listener has been created yet.
     */
    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }
}
