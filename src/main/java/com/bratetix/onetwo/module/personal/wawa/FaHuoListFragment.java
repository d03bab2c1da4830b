/*
 * Shows a pulled, paged list of items fetched from the "w11/mydolls?" endpoint, read from the
 * response's data_delivered field. The first visible moment builds the list and adapter, shows
 * progress and starts a fetch, and the pull layout's refresh and load-more callbacks start later
 * ones. Every HTTP callback, on success or failure, updates mUsers and then posts a FaHuoListData
 * event to this same fragment. onListDataChange then ends the pull animations, hides progress,
 * inserts an empty-state placeholder when needed and redraws. The adapter reads the fragment-wide
 * haveListData flag to choose between the item layout and the empty layout.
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
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.pojo.wawa.fahuojicun.FaJiItem;
import com.bratetix.onetwo.pojo.wawa.fahuojicun.FaJiListResponse;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FaHuoListFragment extends BaseFragment {

    /**
     * Shared with the adapter, which reads it directly; null until initList runs, and holds one
     * null entry when the list is empty.
     */
    private ArrayList<FaJiItem> mUsers;
    private FaJiItemAdapter mUserAdapter;

    private MyRecyclerView rv_users;


    private PullLayout pullView;
    private int pageNo = 0;
    /**
     * Page size: a list whose length is a nonzero multiple of this is treated as possibly having
     * another page.
     */
    private int pageNum = 15;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    /**
     * Decides whether a successful response replaces the current rows or is appended to them.
     */
    private int currentMode = MODE_REFRESH; // 0刷新，1加载更多

    /**
     * Created lazily by addItemListener and keyed by id; emptied on refresh and in onDestroy.
     */
    private HashMap<String, UserInfoListener> mUserInfoListeners;


    /**
     * One reused instance; only its type matters, because it just triggers onListDataChange.
     */
    private FaHuoListData searchKeyListData = new FaHuoListData();
    private String defaultSumary;
    /**
     * Read by the adapter for every row, so all rows use the item layout or all use the empty
     * layout.
     */
    private boolean haveListData = true;
    private TextView tv_tip;
    private TextView tv_tip1;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_wawa_yifahuo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Subscribes to the FaHuoListData event this fragment posts to itself; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        defaultSumary = getResources().getString(R.string.UserItem_txt_1);
        // Depends on onFindView having already assigned pullView.
        pullView.setDelayDist(150.0F);
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // Must come before getUserList, since the HTTP callbacks and onLoadMore read and write
        // mUsers.
        initList();
        showProgress();
        getUserList();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        pullView = (PullLayout) findViewById(R.id.pullView);
        rv_users = (MyRecyclerView) findViewById(R.id.rv_users);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_tip1 = (TextView) findViewById(R.id.tv_tip1);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);

        // Each tip line is shown only when its config text is non-empty; otherwise it is hidden.
        if (TextUtils.isEmpty(App.getApp().getAppConfig().zww_express_contact)) {
            tv_tip.setVisibility(View.GONE);
        } else {
            tv_tip.setText(App.getApp().getAppConfig().zww_express_contact);
            tv_tip.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(App.getApp().getAppConfig().zww_express_duihuan_tip)) {
            tv_tip1.setVisibility(View.GONE);
        } else {
            tv_tip1.setText(App.getApp().getAppConfig().zww_express_duihuan_tip);
            tv_tip1.setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        this.pullView.setPullListener(new PullLayout.OnPullListener() {

            @Override
            public void onRefresh(PullLayout pullLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getUserList();
            }

            @Override
            public void onLoadMore(PullLayout pullLayout) {
                // Integer division gives the zero-based index of the next page: with 30 rows, 30 /
                // 15 = 2.
                pageNo = mUsers.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getUserList();
            }

        });
    }


    @Override
    public void onDestroy() {
        clearItemListener();
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }


    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new FaJiItemAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
    }

    private void getUserList() {
        HttpClient.ActionParam mActionParam = new HttpClient.ActionParam();
        mActionParam.addParam("page", String.valueOf(pageNo));
        mActionParam.addParam("num", String.valueOf(pageNum));
        // Both callbacks end by posting the list event, so all UI work runs through
        // onListDataChange.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/mydolls?", mActionParam, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    FaJiListResponse dillResponse = new Gson().fromJson(response, FaJiListResponse.class);

                    // Only api_code "200" changes the list; any other code, or a parse exception
                    // (swallowed below), leaves mUsers as it was.
                    if (dillResponse.getApi_code().equals("200")) {
                        ArrayList<FaJiItem> itemList = dillResponse.data_delivered;

                        // A refresh drops the old rows, including any null placeholder, and the
                        // cached listeners; load-more keeps them and appends.
                        if (currentMode != MODE_LOADMORE) {
                            mUsers.clear();
                            clearItemListener();
                        }


                        if (itemList != null && itemList.size() != 0) {
                            mUsers.addAll(itemList);
                        }
                    }
                } catch (Exception e) {

                }
                // Example: 30 rows → footer pull enabled; 22 rows → disabled; 0 rows, or the
                // single placeholder, → disabled.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {// 一般来说，一页有这个数量，说明有下一页，排除0是无下一页
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(searchKeyListData);
            }


            @Override
            public void onFailure(Throwable e) {
                // On failure the list is left unchanged and only the footer rule is applied again.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {// 一般来说，一页有这个数量，说明有下一页，排除0是无下一页
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }

                EventBus.getDefault().post(searchKeyListData);
            }
        });

    }


    /**
     * Runs on the main thread, so it is the one place that touches the views after a fetch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(FaHuoListData data) {

        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        // An empty list gets a single null row, so the adapter has one position in which to draw
        // the empty-data layout.
        if (mUsers == null || mUsers.size() == 0 || (mUsers.size() == 1 && mUsers.get(0) == null)) {
            haveListData = false;
            if (mUsers.size() == 0) {
                mUsers.add(null);
            }
        } else {
            haveListData = true;
        }
        mUserAdapter.notifyDataSetChanged();
    }


    private class FaJiItemAdapter extends BaseAdapter {

        public FaJiItemAdapter(Context context, ArrayList<FaJiItem> list) {
            super(context, list);
        }


        @Override
        public int getItemViewType(int position) {
            // Ignores position: the view type depends only on the fragment-wide flag set in
            // onListDataChange.
            return haveListData ? 0 : 1;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return haveListData ? LayoutInflater.from(getContext()).inflate(R.layout.item_wawa_fahuo, parent, false) : LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View contentView, int viewType) {
            return createHolder(parent, contentView, viewType);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast always holds, because createHolder builds an ItemViewHolder for both
            // layouts.
            bindHolder((ItemViewHolder) holder, position);
        }

        protected ItemViewHolder createHolder(ViewGroup parent, View contentView, int viewType) {
            return new ItemViewHolder(contentView);
        }


        protected void bindHolder(ItemViewHolder holder, int position) {
            if (haveListData) {
                FaJiItem user = (FaJiItem) getItem(position);
                // Skips null rows, such as the empty-state placeholder.
                if (user != null) {
                    ImageLoader.loadOriginal(getContext(), holder.wawaImage, ApiUrls.getImageUrl(user.img));
                    holder.nameView.setText(user.name);
                    holder.orderView.setText(user.intro);
                    holder.statusView.setText(user.time);
                }
            } else {
                // the empty placeholder fills the whole list area
                holder.itemView.getLayoutParams().height = rv_users.getHeight();
                holder.itemView.getLayoutParams().width = rv_users.getWidth();
            }
        }
    }

    /**
     * Used for both layouts; in the empty layout its view lookups are never read, because
     * bindHolder takes the else branch.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView wawaImage;
        public TextView nameView;
        public TextView orderView;
        public TextView statusView;


        public ItemViewHolder(View itemView) {
            super(itemView);
            wawaImage = (ImageView) itemView.findViewById(R.id.iv_wawa);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
            orderView = (TextView) itemView.findViewById(R.id.tv_order);
        }
    }


    /**
     * Holds the User it was created for; its onClick has an empty body.
     */
    private class UserInfoListener implements View.OnClickListener {
        private User user;

        public UserInfoListener(User user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Returns the cached listener for an id, creating it on first request; later calls with the
     * same id keep the first User.
     */
    private UserInfoListener addItemListener(String id, User user) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        UserInfoListener listener = mUserInfoListeners.get(id);
        if (listener == null) {
            listener = new UserInfoListener(user);
            mUserInfoListeners.put(id, listener);
        }
        return listener;
    }

    /**
     * Does nothing if addItemListener never created the map.
     */
    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

}
