/*
 * Loads the whole HorseItem list the first time the fragment becomes visible and shows it in a
 * three-column grid, with a header for each HorseGroup. queryAllHorse fetches the groups, and fix
 * flattens them into mHorses, putting a full-width placeholder item before each group. The adapter
 * binds placeholders as zero-height rows and real items as square cells. Every request ends by
 * posting the empty ZuoJiaListData event; its main-thread subscriber hides the progress indicator
 * and refreshes the adapter. Cell clicks reuse one HorseClickListener per item id, the cache is
 * cleared on each reload, and a click opens ZuoJiaBuyActivity for that item.
 */
package com.bratetix.onetwo.module.zuojia;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.application.base.BaseGroupAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.shop.HorseGroup;
import com.bratetix.onetwo.pojo.shop.HorseItem;
import com.bratetix.onetwo.pojo.shop.HorseListResponse;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.recyclerview.GridLayoutManager;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZuoJiaListFragment extends BaseFragment {

    private MyRecyclerView rv_zuojia;
    /**
     * Flat list of placeholders and items built by fix; both the adapter and the span lookup index
     * into it.
     */
    private ArrayList<HorseItem> mHorses;
    private HorseGroupAdapter mGroupAdapter;
    /**
     * Reused empty event posted when a load ends.
     */
    private ZuoJiaListData zuoJiaListData=new ZuoJiaListData();
    /**
     * Click listeners keyed by item id; addHorseListener creates it on first use and
     * clearHorseListener empties it.
     */
    private HashMap<String, HorseClickListener> mHorseListeners;

    public ZuoJiaListFragment() {

    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_zuojialist);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so the subscriber is ready before any creation step;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        rv_zuojia = (MyRecyclerView) findViewById(R.id.rv_zuojia);
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // Loading starts on first visibility, not in onCreate, and only onHorseListChange
        // dismisses this progress indicator.
        showProgress();
        // Must run before queryAllHorse, because that callback clears and fills mHorses and its
        // event refreshes mGroupAdapter.
        initHorseList();
        queryAllHorse();
    }

    private void initHorseList() {
        mHorses = new ArrayList<>();
        mGroupAdapter = new HorseGroupAdapter(getActivity(), mHorses);
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 3);
        // Group placeholders take all 3 spans so each group starts on a new row, while real items
        // take 1.
        glm.setSpanSizeLookup(new android.support.v7.widget.GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Indexes mHorses directly, so it gives correct spans only while adapter positions
                // follow mHorses.
                return mHorses.get(position).isInVisible ? 3 : 1;
            }
        });
        rv_zuojia.setLayoutManager(glm);
        rv_zuojia.setAdapter(mGroupAdapter);
    }

    /**
     * Fetches the whole list with no parameters.
     */
    private void queryAllHorse() {
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/horse/list?", (RequestParam) null, new HttpCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    HorseListResponse  response= new Gson().fromJson( result,HorseListResponse.class);
                    // mHorses and the listener cache are reset only after a 200 answer; any other
                    // code leaves the list as it was.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<HorseGroup> groups = response.data;
                        mHorses.clear();
                        clearHorseListener();
                        // An empty or null group list leaves mHorses empty.
                        if (groups == null || groups.size() == 0) {
                        } else {
                            // If fix throws, for example on a group whose horses list is null, the
                            // catch below swallows the exception before addAll runs, so mHorses
                            // stays empty.
                            mHorses.addAll(fix(groups));
                        }
                    }
                } catch (Exception e) {

                }
                // Posted after the try so that every outcome, failures included, hides the
                // progress and redraws.
                EventBus.getDefault().post(zuoJiaListData);
            }


            @Override
            public void onFailure(Throwable t) {
                EventBus.getDefault().post(zuoJiaListData);
            }
        });
    }

    /**
     * Flattens the groups in order and changes each HorseItem from the response in place. A
     * non-empty group adds one placeholder followed by its items, and an empty group adds nothing,
     * not even a placeholder. Example: group 0 with 4 items and group 1 with 2 gives header0, four
     * items, header1, two items, eight entries in all.
     */
    private ArrayList<HorseItem> fix(ArrayList<HorseGroup> groups) {
        ArrayList<HorseItem> list = new ArrayList<>();
        // Group index, also advanced for empty groups; it is stored as p_position and, as a
        // string, as typeid.
        int position = 0;
        for (HorseGroup temp : groups) {
            ArrayList<HorseItem> horses = temp.horses;
            int size = horses.size();
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    // Placeholder holding the group's type and name. isInVisible gives it full
                    // width and zero height, and isfirstcolumn makes showHeader return true for
                    // it.
                    HorseItem first = new HorseItem();
                    first.type = temp.type;//branchid分组id
                    first.typeid = String.valueOf(position);//组=分组id
                    first.typename = temp.name;//分组名字
                    first.isInVisible = true;
                    first.isfirstcolumn = true;
                    first.p_position = position;
                    list.add(first);
                }
                HorseItem item = horses.get(i);
                item.type = temp.type;//branchid分组id
                item.typeid = String.valueOf(position);//组=分组id
                item.typename = temp.name;//分组名字
                item.isInVisible = false;
                // Items 0, 3, 6 and so on within a group each start a grid row, because the rows
                // after the full-width placeholder hold 3 cells each.
                if (i % 3 == 0) {//第一列
                    item.isfirstcolumn = true;
                } else {
                    item.isfirstcolumn = false;
                }
                item.p_position = position;
                list.add(item);
            }
            position++;

        }
        return list;
    }

    private class HorseItemHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView priceView;
        private TextView unitView;
        private ImageView imageView;

        public HorseItemHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            unitView = (TextView) itemView.findViewById(R.id.tv_unit);
            imageView = (ImageView) itemView.findViewById(R.id.iv_car);
        }
    }

    private class GroupHeaderHolder extends RecyclerView.ViewHolder {
        public TextView typeView;

        public GroupHeaderHolder(View itemView) {
            super(itemView);
            typeView = (TextView) itemView.findViewById(R.id.tv_type);
        }
    }


    /**
     * Binds the flattened list as headers and cells, and gives BaseGroupAdapter header placement
     * through showHeader, getHeaderString and getHeaderId.
     */
    private class HorseGroupAdapter extends BaseGroupAdapter {

        @Override
        public void bindGroupHolder(RecyclerView.ViewHolder h, int position) {
            bindGroupHolder((GroupHeaderHolder) h, position);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((HorseItemHolder) holder, position);
        }

        @Override
        protected RecyclerView.ViewHolder createGroupHolder(ViewGroup parent, View view, int viewType) {
            RecyclerView.ViewHolder holder = newGroupHolder(parent, view, viewType);
            return holder;
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            RecyclerView.ViewHolder holder = newItemHolder(parent, view, viewType);
            return holder;
        }

        /**
         * True only while the signed-in user's VIP expiry lies in the future; it is worked out
         * once, when the adapter is built.
         */
        private boolean vipMode = false;

        public HorseGroupAdapter(Context context, ArrayList<HorseItem> list) {
            super(context, list);

            // The expiry is compared with the current time divided by 1000. Example: expiry 2000
            // and current time 1500000 give 1500 < 2000, so vipMode is true. A non-positive expiry
            // or any exception gives false.
            try {
                long vipTimeUtilLong = App.getApp().getUserInfo().getVipTimeUtilLong();
                if (vipTimeUtilLong > 0) {
                    long nowTimeLong = DateUtil.currentTimeMillis() / 1000;
                    if (nowTimeLong < vipTimeUtilLong) {
                        vipMode = true;
                    } else {
                        vipMode = false;
                    }
                } else {
                    vipMode = false;
                }
            } catch (Exception e) {
                vipMode = false;
            }
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_horselist, parent, false);
        }

        @Override
        public View createGroupItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_horse_group, parent, false);
        }

        protected GroupHeaderHolder newGroupHolder(ViewGroup parent, View view, int viewType) {
            return new GroupHeaderHolder(view);
        }

        protected HorseItemHolder newItemHolder(ViewGroup parent, View view, int viewType) {
            return new HorseItemHolder(view);
        }


        /**
         * Placeholders collapse to height 0 and keep their full-row span. Real items become square
         * cells a third of the screen wide, for example 360 by 360 on a 1080-pixel screen.
         */
        protected void bindItemHolder(HorseItemHolder holder, int position) {
            int screenWidth = DisplayUtil.getDisplayMetrics(getContext()).widthPixels;
            int itemWidth = screenWidth / 3;
            HorseItem horseItem = (HorseItem) getItem(position);
            if (horseItem.isInVisible) {
                holder.itemView.getLayoutParams().height = 0;
            } else {
                holder.itemView.getLayoutParams().width = itemWidth;
                holder.itemView.getLayoutParams().height = itemWidth;
                ImageLoader.loadResized((Object) getContext(), holder.imageView, 150, 150, ApiUrls.getImageUrl(horseItem.images));
                holder.nameView.setText(horseItem.name);
                holder.priceView.setText(String.valueOf(horseItem.price));
                holder.unitView.setText(horseItem.aging_unit);
            }
            // Both kinds of entry get a click listener from the cache keyed by id.
            holder.itemView.setOnClickListener(addHorseListener(horseItem.id, horseItem));
        }

        /**
         * Header text is the group name, and the background cycles through four drawables by group
         * index: group 5 gives 5 % 4 = 1, so red_horselist_bg.
         */
        public void bindGroupHolder(GroupHeaderHolder holder, int position) {
            HorseItem horseItem = (HorseItem) getItem(position);
            holder.typeView.setText(horseItem.typename);
            if (horseItem.p_position % 4 == 0) {
                holder.typeView.setBackgroundResource(R.drawable.green_horselist_bg);
            } else if (horseItem.p_position % 4 == 1) {
                holder.typeView.setBackgroundResource(R.drawable.red_horselist_bg);
            } else if (horseItem.p_position % 4 == 2) {
                holder.typeView.setBackgroundResource(R.drawable.ora_horselist_bg);
            } else if (horseItem.p_position % 4 == 3) {
                holder.typeView.setBackgroundResource(R.drawable.blue_horselist_bg);
            }
        }

        @Override
        public long getHeaderId(int position) {
            return super.getHeaderId(position);
        }

        /**
         * Only entries flagged isfirstcolumn report a header: the placeholder and items 0, 3, 6
         * and so on of each group.
         */
        @Override
        public boolean showHeader(int position) {
            HorseItem item = (HorseItem) getItem(position);
            if (item.isfirstcolumn == false) {
                return false;
            }
            return true;
        }

        /**
         * Group index as a string, the same for every entry of one group.
         */
        @Override
        public String getHeaderString(int position) {
            HorseItem item = (HorseItem) getItem(position);
            return item.typeid;
        }

    }


    @Override
    public void onDestroy() {
        // Drops the cached listeners and the EventBus registration made in onCreate.
        clearHorseListener();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread for every ZuoJiaListData post, hiding the progress and redrawing
     * from mHorses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHorseListChange(ZuoJiaListData data) {
        dismissProgress();
        mGroupAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the item it was created for and opens ZuoJiaBuyActivity with that item.
     */
    private class HorseClickListener implements View.OnClickListener {

        private HorseItem horseItem;

        public HorseClickListener(HorseItem item) {
            this.horseItem = item;
        }

        @Override
        public void onClick(View v) {
            ZuoJiaBuyActivity.startFrom(getContext(), horseItem);
        }
    }

    /**
     * Returns the cached listener for key, creating it on first use. A later item with the same
     * key gets the listener that holds the earlier item, until clearHorseListener empties the
     * cache.
     */
    private HorseClickListener addHorseListener(String key, HorseItem item) {
        if (mHorseListeners == null) {
            mHorseListeners = new HashMap<String, HorseClickListener>();
        }
        HorseClickListener listener = mHorseListeners.get(key);
        if (listener == null) {
            listener = new HorseClickListener(item);
            mHorseListeners.put(key, listener);
        }
        return listener;
    }

    /**
     * Called after each 200 reload and in onDestroy; does nothing if no listener was ever created.
     */
    private void clearHorseListener() {
        if (mHorseListeners != null) {
            mHorseListeners.clear();
        }
    }
}
