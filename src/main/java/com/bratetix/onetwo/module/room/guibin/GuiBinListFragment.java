/*
 * Shows a room's paged list of guibin users under its pop and guibin counts, and reports row and
 * background clicks to a host-supplied GuiBinListener. The arguments give the room number and the
 * first counts. After creation the counts are drawn, the adapter is bound to mUsers, and page 0 is
 * requested. Network results and count updates both travel through EventBus, so the UI work runs
 * on the main thread; this is why the fragment stays registered from onCreate to onDestroy.
 * Pull-to-refresh restarts at page 0 and replaces the list, while load-more appends the next page.
 */
package com.bratetix.onetwo.module.room.guibin;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.BitmapCache;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.room.GuiBinListResponse;
import com.bratetix.onetwo.widget.view.AvatarView;
import com.bratetix.onetwo.widget.view.InfoView;
import com.bratetix.onetwo.widget.view.MyRecyclerView;
import com.bratetix.onetwo.widget.view.roomuser.RoomUser;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuiBinListFragment extends BaseFragment {


    private RelativeLayout parentRL;
    private LinearLayout parentLL;
    private TextView tv_kaitong;
    private TextView tv_pop;
    private TextView tv_guibin;
    private PullLayout pullView;
    private MyRecyclerView rv_list;
    private String mRoomNumber;
    private String mPop;
    private String mGuibin;
    private ArrayList<RoomUser> mUsers;
    private GuiBinAdapter mUserAdapter;

    /**
     * A single reused event object whose only job is to trigger onCountChange in subscribers.
     */
    private CountChangeData countChangeData = new CountChangeData();
    /**
     * Cache of row click listeners keyed by userid. It is created lazily in addItemListener and
     * emptied on refresh and on destroy.
     */
    private HashMap<String, UserClickListener> mUserInfoListeners;


    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_guibin_list);

    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        super.onGetBundle(bundle);
        // These keys must match the ones the host puts in the arguments; missing counts stay null
        // and showUserCount later shows them as "0".
        mRoomNumber = bundle.getString("roomnumber");
        mPop = bundle.getString("pop_num");
        mGuibin = bundle.getString("guibin_num");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration comes before super.onCreate, so the subscriber is in place before any event
        // is posted while the base class runs its creation steps.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Order matters: initList must create mUsers and the adapter before getUserList, because
        // its callbacks and onListDataChange read both.
        showUserCount();
        initList();
        getUserList();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        parentRL = (RelativeLayout) findViewById(R.id.parentRL);
        parentLL = (LinearLayout) findViewById(R.id.parentLL);
        tv_kaitong = (TextView) findViewById(R.id.tv_kaitong);
        tv_pop = (TextView) findViewById(R.id.tv_pop);
        tv_guibin = (TextView) findViewById(R.id.tv_guibin);
        pullView = (PullLayout) findViewById(R.id.pullView);
        rv_list = (MyRecyclerView) findViewById(R.id.rv_list);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        tv_kaitong.setOnClickListener(this);
        parentRL.setOnClickListener(this);
        parentLL.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullToRefreshBase) {
                // Refresh always asks for page 0, and MODE_REFRESH makes onSuccess clear the list
                // before adding the results.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getUserList();
            }

            @Override
            public void onLoadMore(PullLayout pullToRefreshBase) {
                // The next page index is the number of full pages already held: with 30 users and
                // pageNum 15, pageNo becomes 2.
                int size = mUsers.size();
                int num = size / pageNum;
                pageNo = num;
                currentMode = MODE_LOADMORE;
                getUserList();
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.tv_kaitong:
                // Opens KaiGuiZuActivity for this room; a parentRL click is only forwarded to the
                // host listener, if one is set.
                KaiGuiZuActivity.startFrom(getActivity(), mRoomNumber);
                break;
            case R.id.parentRL:
                if (listener != null) {
                    listener.onParentClick();
                }
                break;
        }
    }

    /**
     * Stores the new counts and posts the shared event instead of touching views directly, so the
     * text update runs on the main thread in onCountChange. Every other registered CountChangeData
     * subscriber also receives the event.
     */
    public void setPopAndGuiBin(String pop, String guibin) {
        mPop = pop;
        mGuibin = guibin;
        EventBus.getDefault().post(countChangeData);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountChange(CountChangeData d) {
        showUserCount();
    }

    /**
     * Empty or null counts become "0" and are kept in the fields. The null checks let this run
     * before onFindView has found the views.
     */
    private void showUserCount() {
        if (TextUtils.isEmpty(mPop)) {
            mPop = "0";
        }
        if (TextUtils.isEmpty(mGuibin)) {
            mGuibin = "0";
        }
        if (tv_guibin != null) {
            tv_guibin.setText(mGuibin);
        }
        if (tv_pop != null) {
            tv_pop.setText(mPop);
        }
    }

    @Override
    public void onDestroy() {
        // Drops the listener cache and the cached guibin icons; the unregister call pairs with the
        // register in onCreate.
        clearItemListener();
        clearBitmap();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new GuiBinAdapter(getActivity(), mUsers);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setAdapter(mUserAdapter);
    }

    /**
     * Paging state shared by the pull listener and getUserList: pageNum is the page size sent to
     * the server, pageNo is the page requested, and currentMode decides whether the results
     * replace mUsers or extend it.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private int pageNo = 0;
    private int pageNum = 15;
    private int currentMode = MODE_REFRESH;

    /**
     * Requests one page of the room's guibin users using the current pageNo and page size. The
     * callback updates mUsers and the footer, then posts userListData so that onListDataChange
     * ends the pull animations and redraws on the main thread.
     */
    private void getUserList() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.setAction("getuserlist");
        param.addParam("guibin", "1");
        param.addParam("roomnumber", mRoomNumber);
        param.addParam("pagesize", String.valueOf(pageNum));
        param.addParam("page", String.valueOf(pageNo));
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "iumobile/apis/index.php?", param, new HttpCallback() {
            @Override
            public void onSuccess(final String json) {
                try {
                    GuiBinListResponse result = new Gson().fromJson(json, GuiBinListResponse.class);
                    String apiCode = result.getApi_code();
                    if (apiCode.equals("200")) {
                        ArrayList<RoomUser> users = result.user;
                        // Any mode other than load-more replaces the list. The listener cache is
                        // cleared along with it, so old RoomUser objects are not reused for new
                        // rows.
                        if (currentMode != MODE_LOADMORE) {//刷新
                            mUsers.clear();
                            clearItemListener();
                        }
                        if (users == null || users.size() == 0) {

                        } else {
                            mUsers.addAll(users);
                        }
                    }
                } catch (Exception e) {
                    // a malformed response leaves the list unchanged
                }

                // Load-more stays enabled only while the list holds a nonzero multiple of pageNum:
                // 30 users allows it, while 22 or 0 does not, because a short last page ends
                // paging.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(userListData);
            }

            @Override
            public void onFailure(final Throwable exception) {
                // A failure leaves mUsers untouched but still recomputes the footer and posts the
                // event, so the pull animations and the progress indicator always finish.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(userListData);
            }
        });
    }

    /**
     * Reused event instance, posted after every request whether it succeeds or fails.
     */
    private GuiBinListData userListData = new GuiBinListData();
    /**
     * Sets the row type for the whole adapter: true draws user rows, and false draws the single
     * empty-data view.
     */
    private boolean haveListData = true;


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(GuiBinListData data) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        if (mUsers != null) {
            mUsers.remove(null);
        }
        // An empty result becomes one null entry, which gives the adapter a row in which to draw
        // the empty-data layout.
        if (mUsers == null || mUsers.size() == 0) {
            haveListData = false;
            mUsers.add(null);
        } else {
            haveListData = true;
        }
        mUserAdapter.notifyDataSetChanged();
    }


    private class GuiBinAdapter extends BaseAdapter {

        public GuiBinAdapter(Context context, ArrayList<RoomUser> dataSource) {
            super(context, dataSource);
        }

        /**
         * The type depends only on haveListData, never on position, so all rows share one type at
         * any moment; type 1 marks the empty placeholder.
         */
        @Override
        public int getItemViewType(int position) {
            if (haveListData) {
                return 0;
            } else {
                return 1;
            }

        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_guibin_list, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }

        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View convertView, int viewType) {
            return createUserViewHolder(parent, convertView, viewType);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            bindUserViewHolder((UserViewHolder) holder, position);
        }


        protected GuiBinListFragment.UserViewHolder createUserViewHolder(ViewGroup parent, View convertView, int viewType) {
            return new GuiBinListFragment.UserViewHolder(convertView);
        }

        /**
         * In list mode this fills the avatar, VIP time, nick, level and click listener from the
         * RoomUser. In empty mode it stretches the placeholder row to the RecyclerView's current
         * width and height so the empty layout fills the list.
         */
        protected void bindUserViewHolder(GuiBinListFragment.UserViewHolder holder, int position) {
            if (haveListData) {
                RoomUser item = (RoomUser) getItem(position);
                if (item != null) {
                    holder.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(item.userid, item.update_avatar_time));
                    if (!TextUtils.isEmpty(item.viplevel) && !"0".equals(item.viplevel)) {
                        // A non-empty viplevel other than "0" sets the VIP time to the current
                        // time plus 1000 * 10; any other value passes "0".
                        holder.avatarView.setVipTime(String.valueOf(DateUtil.currentTimeMillis() + 1000 * 10));
                    } else {
                        holder.avatarView.setVipTime("0");
                    }
                    holder.infoView.setNickStyle(140, getResources().getColor(R.color.item_userlist_name_txt));
                    holder.infoView.setNick(item.nickname);
                    holder.infoView.setGender(null);
                    holder.infoView.setLevel(item.richlevel);
                    // The listener comes from the userid-keyed cache, so rebinding a row reuses
                    // the same object. When a userid appears more than once, the first RoomUser
                    // seen is the one reported.
                    holder.itemView.setOnClickListener(addItemListener(item.userid, item));
                }

                // guizhu values "1" to "6" select gb_1 to gb_6 through BitmapCache; a null item,
                // "0" or an empty value hides the icon.
                if (item == null || "0".equals(item.guizhu) || TextUtils.isEmpty(item.guizhu)) {
                    holder.guibinIcon.setVisibility(View.GONE);
                } else if ("1".equals(item.guizhu)) {
                    holder.guibinIcon.setVisibility(View.VISIBLE);
                    holder.guibinIcon.setImageBitmap(BitmapCache.getBitmap(R.drawable.gb_1));
                } else if ("2".equals(item.guizhu)) {
                    holder.guibinIcon.setVisibility(View.VISIBLE);
                    holder.guibinIcon.setImageBitmap(BitmapCache.getBitmap(R.drawable.gb_2));
                } else if ("3".equals(item.guizhu)) {
                    holder.guibinIcon.setVisibility(View.VISIBLE);
                    holder.guibinIcon.setImageBitmap(BitmapCache.getBitmap(R.drawable.gb_3));
                } else if ("4".equals(item.guizhu)) {
                    holder.guibinIcon.setVisibility(View.VISIBLE);
                    holder.guibinIcon.setImageBitmap(BitmapCache.getBitmap(R.drawable.gb_4));
                } else if ("5".equals(item.guizhu)) {
                    holder.guibinIcon.setVisibility(View.VISIBLE);
                    holder.guibinIcon.setImageBitmap(BitmapCache.getBitmap(R.drawable.gb_5));
                } else if ("6".equals(item.guizhu)) {
                    holder.guibinIcon.setVisibility(View.VISIBLE);
                    holder.guibinIcon.setImageBitmap(BitmapCache.getBitmap(R.drawable.gb_6));
                }
            } else {
                holder.itemView.getLayoutParams().height = rv_list.getHeight();
                holder.itemView.getLayoutParams().width = rv_list.getWidth();
            }
        }
    }

    /**
     * Evicts the six guibin icons that bindUserViewHolder loaded into BitmapCache.
     */
    private void clearBitmap() {
        BitmapCache.removeBitmap(R.drawable.gb_1);
        BitmapCache.removeBitmap(R.drawable.gb_2);
        BitmapCache.removeBitmap(R.drawable.gb_3);
        BitmapCache.removeBitmap(R.drawable.gb_4);
        BitmapCache.removeBitmap(R.drawable.gb_5);
        BitmapCache.removeBitmap(R.drawable.gb_6);
    }

    private class UserViewHolder extends RecyclerView.ViewHolder {
        public AvatarView avatarView;//头像
        public InfoView infoView;
        public ImageView guibinIcon;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatarView);
            infoView = (InfoView) itemView.findViewById(R.id.infoView);
            guibinIcon = (ImageView) itemView.findViewById(R.id.iv_guibin);
        }
    }

    /**
     * Returns the cached listener for userid, and creates and stores one on first use.
     */
    private UserClickListener addItemListener(String userid, RoomUser user) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        UserClickListener userClickListener = mUserInfoListeners.get(userid);
        if (userClickListener == null) {
            userClickListener = new UserClickListener(user);
            mUserInfoListeners.put(userid, userClickListener);
        }
        return userClickListener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    /**
     * Reports the bound user's id to the host listener; clicks are ignored when no listener is
     * set.
     */
    private class UserClickListener implements View.OnClickListener {
        private RoomUser user;

        public UserClickListener(RoomUser user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onUserClick(this.user.userid);
            }
        }
    }

    /**
     * Host callback set through setListener. It may be null, and every use checks for that.
     */
    private GuiBinListener listener;

    public void setListener(GuiBinListener listener) {
        this.listener = listener;
    }

    public interface GuiBinListener {
        void onUserClick(String userid);

        void onParentClick();
    }
}
