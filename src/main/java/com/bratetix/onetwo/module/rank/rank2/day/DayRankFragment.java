/*
 * Shows the daily ranking as a pull-to-refresh list whose first row is a three-slot podium and
 * whose other rows each show one ranked user. getUserList fetches the ranking asynchronously,
 * reshapes the day entries into rows in mUsers with transData, and then posts the shared
 * DayRankListData event on success, error code or failure. onListDataChange receives that event on
 * the main thread, closes the refresh and progress indicators, and puts a single null placeholder
 * in place when there is nothing to show. The inner adapter reads haveListData and mUsers to pick
 * a layout per position and binds rows through showTop123 and showNormal.
 */
package com.bratetix.onetwo.module.rank.rank2.day;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.rank.rank2.RankListFixItem;
import com.bratetix.onetwo.pojo.rank.rank2.RankItem;
import com.bratetix.onetwo.pojo.rank.rank2.RankListResponse;
import com.bratetix.onetwo.widget.view.AvatarView;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.okhttp.simple.HttpCallback;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DayRankFragment extends BaseFragment {


    private PullLayout pullView;
    private MyRecyclerView rv_users;

    private int pageNo = 0;
    private int pageNum = 15;


    /**
     * Rows handed to the adapter at construction; getUserList clears and refills this same
     * instance, and onListDataChange may leave one null placeholder in it.
     */
    private ArrayList<RankListFixItem> mUsers;
    private DayRankAdapter mUserAdapter;
    /**
     * A single event instance reused for every post; it carries no data, and only its type routes
     * it to onListDataChange.
     */
    private DayRankListData userListData = new DayRankListData();

    /**
     * Text placed before and after each user's count, loaded once in afterOnCreate; both must be
     * set before any row is bound, or "null" would be concatenated into the count text.
     */
    private String rankLabel;
    private String countSuffix;

    @Override
    protected void onSetContentView(Bundle bundle) {
        setContentView(R.layout.fragment_dayrank);

    }

    /**
     * Switches the adapter between the ranked-row layouts and the empty-data layout;
     * onListDataChange sets it just before notifyDataSetChanged, so view types and binding always
     * agree with what mUsers holds.
     */
    private boolean haveListData = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering before super.onCreate puts the subscriber in place before any load can post
        // DayRankListData; onDestroy unregisters it so no event reaches a destroyed fragment.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Relies on onFindView having already assigned pullView and rv_users; initList must run
        // before any load, because getUserList and onListDataChange both use mUsers and
        // mUserAdapter.
        rankLabel = getResources().getString(R.string.Rank_txt_14);
        countSuffix = getResources().getString(R.string.Rank_txt_15);
        pullView.setCanPullFoot(false);
        pullView.setDelayDist(150);
        initList();

    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // The first load waits until the fragment is first visible; the progress shown here is
        // dismissed in onListDataChange once the request ends, whatever its outcome.
        showProgress();
        getUserList();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        rv_users = (MyRecyclerView) findViewById(R.id.rv_users);
        pullView = (PullLayout) findViewById(R.id.pullView);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        // Each pull runs a full reload; the refresh indicator is closed by onListDataChange when
        // the resulting event arrives.
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullLayout) {
                getUserList();
            }
        });
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new DayRankAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
    }

    /**
     * Requests the ranking with no extra parameters. The rows are replaced only when the response
     * parses and its api_code is "200"; on any other code or a parse exception mUsers keeps its
     * previous rows, so the screen shows the last good list.
     */
    private void getUserList() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/get_top?", param, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    RankListResponse response = new Gson().fromJson(result, RankListResponse.class);
                    // A null response or null api_code throws here and is caught below, which
                    // leaves mUsers untouched.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<RankItem> dayList = response.day;
                        // Cleared only after a 200 code, so a missing or empty day list empties
                        // the rows and onListDataChange then shows the empty-data layout.
                        mUsers.clear();
                        if (dayList != null && dayList.size() != 0) {
                            mUsers.addAll(transData(dayList));
                        }
                    }
                } catch (Exception e) {
                }
                // Posted after the try block so that a caught exception still reaches
                // onListDataChange and ends the loading state.
                EventBus.getDefault().post(userListData);
            }

            @Override
            public void onFailure(Throwable e) {
                EventBus.getDefault().post(userListData);
            }

        });

    }

    /**
     * Packs ordered entries into rows: row 0 holds up to the first three in top1Item, top2Item and
     * top3Item, and each later entry gets its own row in normalItem. For 5 entries the result has
     * 3 rows: podium (0, 1, 2), then entry 3, then entry 4. For 2 entries it has 1 row with
     * top3Item left null, which showTop123 renders as dashes. An empty input still gives one
     * podium row with every slot null, though getUserList only calls this with a non-empty list.
     */
    private ArrayList<RankListFixItem> transData(ArrayList<RankItem> list) {
        ArrayList<RankListFixItem> newlist = new ArrayList<>();
        int oldSize = list.size();
        RankListFixItem topItem = new RankListFixItem();
        if (oldSize > 0) {
            topItem.top1Item = list.get(0);
        }
        if (oldSize > 1) {
            topItem.top2Item = list.get(1);
        }
        if (oldSize > 2) {
            topItem.top3Item = list.get(2);
        }
        newlist.add(topItem);
        if (oldSize > 3) {
            for (int i = 3; i < oldSize; i++) {
                RankListFixItem nor = new RankListFixItem();
                nor.normalItem = list.get(i);
                newlist.add(nor);
            }

        }
        return newlist;
    }

    /**
     * Runs on the main thread for each posted DayRankListData, so the view calls here are made on
     * the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(DayRankListData data) {
        pullView.finishRefresh();
        dismissProgress();
        // Drops the placeholder left by an earlier empty load, so the size check below counts only
        // real rows.
        mUsers.remove(null);
        if (mUsers != null && mUsers.size() != 0) {
            haveListData = true;
        } else {
            haveListData = false;
            // One null row gives the adapter a single position in which to draw the empty-data
            // layout; bindItem skips it as an item.
            mUsers.add(null);
        }
        mUserAdapter.notifyDataSetChanged();
    }


    /**
     * Maps positions to view types 0 to 5: types 0 to 4 hold RankListFixItem rows, and type 5 is
     * the lone null placeholder shown when haveListData is false.
     */
    private class DayRankAdapter extends BaseAdapter {

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((DayRankViewHolder) holder, position);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return newViewHolder(parent, itemView, viewType);
        }

        public DayRankAdapter(Context context, ArrayList<RankListFixItem> list) {
            super(context, list);
        }

        /**
         * With data, position 0 is the podium (0); a list of exactly two rows has one normal row,
         * which gets the special layout (1); otherwise position 1 is the first normal row (2), the
         * last position is 3, and rows between are 4. For 5 rows the types are 0, 2, 4, 4, 3; for
         * 3 rows they are 0, 2, 3. Without data every position is 5.
         */
        @Override
        public int getItemViewType(int position) {
            if (haveListData) {
                if (position == 0) {
                    return 0;
                }
                if (mUsers.size() == 2) {
                    return 1;
                }
                if (position == 1) {
                    return 2;
                }
                if (position == mUsers.size() - 1) {
                    return 3;
                } else {
                    return 4;
                }
            } else {
                return 5;
            }
        }

        /**
         * Inflates one layout per view type from getItemViewType; type 4 falls through to the
         * plain normal row, and the empty-data layout is used whenever haveListData is false,
         * regardless of viewType.
         */
        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (haveListData) {
                if (viewType == 0) {
                    return LayoutInflater.from(getContext()).inflate(R.layout.item_rank_top123, parent, false);
                }
                if (viewType == 1) {
                    return LayoutInflater.from(getContext()).inflate(R.layout.item_rank_normal_special, parent, false);
                }
                if (viewType == 2) {
                    return LayoutInflater.from(getContext()).inflate(R.layout.item_rank_normal_first, parent, false);
                }
                if (viewType == 3) {
                    return LayoutInflater.from(getContext()).inflate(R.layout.item_rank_normal_last, parent, false);
                }
                return LayoutInflater.from(getContext()).inflate(R.layout.item_rank_normal, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }
        }

        protected DayRankViewHolder newViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new DayRankViewHolder(itemView);
        }

        /**
         * Position 0 is bound as the podium and every other position as a single-user row,
         * matching getItemViewType; the null check skips the placeholder.
         */
        protected void bindItem(DayRankViewHolder holder, int position) {
            if (haveListData) {
                RankListFixItem item = (RankListFixItem) getItem(position);
                if (item == null) {
                    return;
                }
                if (position == 0) {//top123
                    showTop123(holder, item);
                } else {
                    showNormal(holder, item, position);
                }
            } else {
                // Stretches the empty-data view to the list's current width and height so it fills
                // the visible area instead of its inflated size.
                holder.itemView.getLayoutParams().height = rv_users.getHeight();
                holder.itemView.getLayoutParams().width = rv_users.getWidth();
            }
        }
    }

    /**
     * One holder type serves every layout; findViewById returns null for ids a layout lacks, so
     * each row kind only has its own fields set, and showTop123 and showNormal touch only those.
     */
    private class DayRankViewHolder extends RecyclerView.ViewHolder {
        public AvatarView topOneAvatar;
        public AvatarView topTwoAvatar;
        public AvatarView topThreeAvatar;
        public AvatarView avatar;
        public TextView topOneName;
        public TextView topTwoName;
        public TextView topThreeName;
        public TextView name;
        public TextView topOneCount;
        public TextView topTwoCount;
        public TextView topThreeCount;
        public TextView count;

        public DayRankViewHolder(View itemView) {
            super(itemView);
            topOneAvatar = (AvatarView) itemView.findViewById(R.id.top1avatarView);
            topTwoAvatar = (AvatarView) itemView.findViewById(R.id.top2avatarView);
            topThreeAvatar = (AvatarView) itemView.findViewById(R.id.top3avatarView);
            avatar = (AvatarView) itemView.findViewById(R.id.avatarView);
            topOneName = (TextView) itemView.findViewById(R.id.tv_top1name);
            topTwoName = (TextView) itemView.findViewById(R.id.tv_top2name);
            topThreeName = (TextView) itemView.findViewById(R.id.tv_top3name);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            topOneCount = (TextView) itemView.findViewById(R.id.tv_top1count);
            topTwoCount = (TextView) itemView.findViewById(R.id.tv_top2count);
            topThreeCount = (TextView) itemView.findViewById(R.id.tv_top3count);
            count = (TextView) itemView.findViewById(R.id.tv_count);

        }
    }

    /**
     * Fills the three podium slots independently. A null slot hides its avatar with INVISIBLE,
     * which keeps its space, and shows "--" for name and count; a filled slot shows avatar,
     * nickname and rankLabel + count + countSuffix joined with no separator. Each branch sets
     * every view of its slot, so a recycled podium view keeps nothing from an earlier bind.
     */
    private void showTop123(DayRankViewHolder holder, RankListFixItem item) {
        if (item.top1Item == null) {
            holder.topOneAvatar.setVisibility(View.INVISIBLE);
            holder.topOneName.setText("--");
            holder.topOneCount.setText("--");
        } else {
            holder.topOneAvatar.setVisibility(View.VISIBLE);
            holder.topOneAvatar.setAvatarUrl(ApiUrls.getImageUrl(item.top1Item.avatar));
            holder.topOneAvatar.setVipTime("0");
            holder.topOneName.setText(item.top1Item.nickname);
            holder.topOneCount.setText(rankLabel + item.top1Item.count + countSuffix);
        }
        if (item.top2Item == null) {
            holder.topTwoAvatar.setVisibility(View.INVISIBLE);
            holder.topTwoName.setText("--");
            holder.topTwoCount.setText("--");
        } else {
            holder.topTwoAvatar.setVisibility(View.VISIBLE);
            holder.topTwoAvatar.setAvatarUrl(ApiUrls.getImageUrl(item.top2Item.avatar));
            holder.topTwoAvatar.setVipTime("0");
            holder.topTwoName.setText(item.top2Item.nickname);
            holder.topTwoCount.setText(rankLabel + item.top2Item.count + countSuffix);
        }
        if (item.top3Item == null) {
            holder.topThreeAvatar.setVisibility(View.INVISIBLE);
            holder.topThreeName.setText("--");
            holder.topThreeCount.setText("--");
        } else {
            holder.topThreeAvatar.setVisibility(View.VISIBLE);
            holder.topThreeAvatar.setAvatarUrl(ApiUrls.getImageUrl(item.top3Item.avatar));
            holder.topThreeAvatar.setVipTime("0");
            holder.topThreeName.setText(item.top3Item.nickname);
            holder.topThreeCount.setText(rankLabel + item.top3Item.count + countSuffix);
        }
    }

    /**
     * Binds the single entry of a non-podium row; transData sets normalItem for every row after
     * the first, and the count text is built the same way as on the podium.
     */
    private void showNormal(DayRankViewHolder holder, RankListFixItem item, int position) {
        holder.avatar.setVisibility(View.VISIBLE);
        holder.avatar.setAvatarUrl(ApiUrls.getImageUrl(item.normalItem.avatar));
        holder.avatar.setVipTime("0");
        holder.name.setText(item.normalItem.nickname);
        holder.count.setText(rankLabel + item.normalItem.count + countSuffix);
    }
}
