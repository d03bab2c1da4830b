/*
 * Drives the personal-profile tab: the header shows the logged-in user's data from App's stored
 * UserInfo, a horizontal strip shows up to three top contributors loaded from the ranking
 * endpoint, and a three-column grid of feature tiles opens the other screens. The network callback
 * refills the shared mContributionItems list and then posts the contribuListData signal on
 * EventBus. The main-thread subscriber then ends the pull, hides the progress indicator and
 * refreshes the adapter. Because of this, the activity must be registered on the bus before any
 * request is made. It is unregistered in onDestroy.
 */
package com.bratetix.onetwo.module.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.BitmapCache;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.NumberFormatter;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.module.dynamic.mine.MyPublishActivity;
import com.bratetix.onetwo.module.found.FoundActivity;
import com.bratetix.onetwo.module.home.HomeActivity;
import com.bratetix.onetwo.module.identity.IdentingActivity;
import com.bratetix.onetwo.module.identity.IdentityActivity;
import com.bratetix.onetwo.module.identity.PIdentityActivity;
import com.bratetix.onetwo.module.main.MainBaseActivity;
import com.bratetix.onetwo.module.main.start.PlusFunctionActivity;
import com.bratetix.onetwo.module.main.view.MainTag;
import com.bratetix.onetwo.module.personal.balance.MyBalanceActivity;
import com.bratetix.onetwo.module.personal.edit.EditInfoActivity;
import com.bratetix.onetwo.module.personal.level.MyLevelActivity;
import com.bratetix.onetwo.module.personal.lianghao.MyLiangHaoActivity;
import com.bratetix.onetwo.module.personal.livetime.MyLiveTimeActivity;
import com.bratetix.onetwo.module.personal.shouyi.MyShouYiActivity;
import com.bratetix.onetwo.module.personal.sign.MySignActivity;
import com.bratetix.onetwo.module.personal.task.MyTaskActivity;
import com.bratetix.onetwo.module.personal.task.TaskToLiveEvent;
import com.bratetix.onetwo.module.task.tuiguang.MyTuiGuangActivity;
import com.bratetix.onetwo.module.personal.zuojia.MyZuoJiaActivity;
import com.bratetix.onetwo.module.personal.zuojia.MyZuoJiaToZuoJiaEvent;
import com.bratetix.onetwo.module.rank.contribu.ContributionActivity;
import com.bratetix.onetwo.module.setting.SettingActivity;
import com.bratetix.onetwo.module.shop.ShopActivity;
import com.bratetix.onetwo.module.user.friend.FriendListActivity;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.pojo.rank.ContributionItem;
import com.bratetix.onetwo.pojo.rank.ContributionResponse;
import com.bratetix.onetwo.widget.view.AvatarView;
import com.bratetix.onetwo.widget.view.InfoView;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.pulllayout.PullLayout;
import lib.recyclerview.AutoMeasureGrideLayoutManager;
import lib.recyclerview.AutoMeasureLinearLayoutManager;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalActivity extends MainBaseActivity {

    /**
     * Posts a MainTag with 3 on the default bus before launching, so subscribers see that event
     * before this screen starts.
     */
    public static void startFrom(Context context) {
        EventBus.getDefault().post(new MainTag(3));
        Intent intent = new Intent(context, PersonalActivity.class);
        context.startActivity(intent);
    }


    /**
     * Bottom tab bar views. This class gives personalLL no click listener; only the other three
     * tabs and the plus button are wired in onSetListener.
     */
    private LinearLayout homeLL;
    private LinearLayout foundLL;
    private LinearLayout shopLL;
    private LinearLayout personalLL;
    private ImageView iv_plus;
    private ImageView iv_home;
    private ImageView iv_found;
    private ImageView iv_shop;
    private ImageView iv_personal;
    private TextView tv_home;
    private TextView tv_found;
    private TextView tv_shop;
    private TextView tv_personal;


    /**
     * Header views, filled by showInfo from App's UserInfo and relabelled with configured currency
     * names in onInitViews.
     */
    private AvatarView avatarView;
    private InfoView infoView;
    private TextView tv_number;
    private TextView tv_costtip;
    private TextView tv_cost;
    private TextView tv_contribute;
    private ImageView iv_setting;
    private ImageView iv_edit;

    private PullLayout pullView;
    private LinearLayout contributionLL;
    private LinearLayout fansLL;
    private LinearLayout focusLL;
    private LinearLayout costLL;
    private TextView tv_fannum;
    private TextView tv_favnum;
    private TextView tv_numbertype;

    private MyRecyclerView rv_contribution;
    /**
     * Cleared and refilled in place by the getContribution callback. The adapter is only told
     * about the change later, in onContribuListChange.
     */
    private ArrayList<ContributionItem> mContributionItems;
    private ContributionAdapter mContributionAdapter;

    private MyRecyclerView rv_function;
    private ArrayList<Function> functions;
    private FunctionAdapter mFunctionAdapter;

    /**
     * A single reusable event object with no payload. It is posted after both failed and finished
     * contribution requests and only signals that the list may have changed.
     */
    private ContribuListData contribuListData = new ContribuListData();

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personal);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration comes before super.onCreate so the subscriber methods are already on the
        // bus when the creation hooks start requests that post events.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The pull layout keeps no header or footer and no stay time; its refresh callback still
        // triggers both reloads.
        pullView.setStayTime(0L);
        pullView.setNeedHeader(false);
        pullView.setNeedFooter(false);

        initContributionList();
        initFunctionList();
        showInfo();

        // The progress indicator is dismissed only in onContribuListChange, so it ends when the
        // contribution request ends, whatever getSelfUserInfo is doing.
        showProgress();
        getContribution();
        getSelfUserInfo();
    }


    @Override
    protected void onFindView(Bundle savedInstanceState) {
        homeLL = (LinearLayout) findViewById(R.id.homeLL);
        foundLL = (LinearLayout) findViewById(R.id.foundLL);
        shopLL = (LinearLayout) findViewById(R.id.shopLL);
        personalLL = (LinearLayout) findViewById(R.id.personalLL);

        iv_plus = (ImageView) findViewById(R.id.iv_plus);
        iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_found = (ImageView) findViewById(R.id.iv_found);
        iv_shop = (ImageView) findViewById(R.id.iv_shop);
        iv_personal = (ImageView) findViewById(R.id.iv_personal);
        tv_home = (TextView) findViewById(R.id.tv_home);
        tv_found = (TextView) findViewById(R.id.tv_found);
        tv_shop = (TextView) findViewById(R.id.tv_shop);
        tv_personal = (TextView) findViewById(R.id.tv_personal);

        avatarView = (AvatarView) findViewById(R.id.avatarView);
        infoView = (InfoView) findViewById(R.id.infoView);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_costtip = (TextView) findViewById(R.id.tv_costtip);
        tv_contribute = (TextView) findViewById(R.id.tv_contribute);
        iv_setting = (ImageView) findViewById(R.id.iv_setting);
        iv_edit = (ImageView) findViewById(R.id.iv_edit);

        contributionLL = (LinearLayout) findViewById(R.id.contributionLL);
        pullView = (PullLayout) findViewById(R.id.pullView);
        rv_contribution = (MyRecyclerView) findViewById(R.id.rv_contribution);
        rv_function = (MyRecyclerView) findViewById(R.id.rv_function);

        fansLL = (LinearLayout) findViewById(R.id.fansLL);
        focusLL = (LinearLayout) findViewById(R.id.focusLL);
        costLL = (LinearLayout) findViewById(R.id.costLL);

        tv_cost = (TextView) findViewById(R.id.tv_cost);
        tv_fannum = (TextView) findViewById(R.id.tv_fannum);
        tv_favnum = (TextView) findViewById(R.id.tv_favnum);
        tv_numbertype = (TextView) findViewById(R.id.tv_numbertype);

    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);

        iv_plus.setImageBitmap(BitmapCache.getBitmap(R.drawable.main_start));
        // Both labels join a string resource with a name from the app config: balance_name goes
        // after the text and point_name goes before it.
        tv_costtip.setText(getResources().getString(R.string.Personal_txt_5) + App.getApp().getAppConfig().balance_name);
        tv_contribute.setText(App.getApp().getAppConfig().point_name + getResources().getString(R.string.Personal_txt_6));
    }


    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        homeLL.setOnClickListener(this);
        foundLL.setOnClickListener(this);
        shopLL.setOnClickListener(this);
        iv_plus.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        iv_edit.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        fansLL.setOnClickListener(this);
        focusLL.setOnClickListener(this);
        contributionLL.setOnClickListener(this);
        // A pull refresh reloads the user info and the contribution strip. finishPull is called
        // only from onContribuListChange, so the contribution request decides when the pull ends.
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout view) {
                getSelfUserInfo();
                getContribution();
            }
        });

    }

    /**
     * Tab entries start the target tab and finish this one, so tab screens replace each other
     * instead of stacking. The other entries open on top of this screen.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.homeLL:
                HomeActivity.startFrom(this);
                finish();
                break;
            case R.id.foundLL:
                FoundActivity.startFrom(this);
                finish();
                break;
            case R.id.shopLL:
                ShopActivity.startFrom(this);
                finish();
                break;
            case R.id.iv_plus:
                PlusFunctionActivity.startFrom(this, null);
                break;
            case R.id.iv_setting:
                SettingActivity.startFrom(this);
                break;
            case R.id.avatarView:
            case R.id.iv_edit:
                EditInfoActivity.startFrom(this, null);
                break;
            case R.id.fansLL:
                // The fans and follow rows open the same friend list; fans passes 0 and follow
                // passes 1.
                FriendListActivity.startFrom(this, 0);
                break;
            case R.id.focusLL:
                FriendListActivity.startFrom(this, 1);
                break;
            case R.id.contributionLL:
                // Always opens the ranking for the current user's own id.
                ContributionActivity.startFrom(this, App.getApp().getUserInfo().userid);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the bus so no subscriber runs on a destroyed activity, then drops the
        // cached grid listeners.
        EventBus.getDefault().unregister(this);
        clearItemListener();
        super.onDestroy();
    }


    private void initContributionList() {
        mContributionItems = new ArrayList<>();
        mContributionAdapter = new ContributionAdapter(this, mContributionItems);
        // Horizontal, not reversed; the auto-measure manager lets the strip take the size of its
        // few items.
        rv_contribution.setLayoutManager(new AutoMeasureLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_contribution.setAdapter(mContributionAdapter);
    }

    private void initFunctionList() {
        // Each Function's first argument is the tag that FunctionClickListener switches on. Grid
        // position comes only from the order of the add calls, so tag 1 is first, tag 0 second,
        // and tag 9 last after tags 10 and 11.
        functions = new ArrayList<>();
        functions.add(new Function(1, getResources().getString(R.string.Personal_txt_8), R.drawable.mytuiguang));
        functions.add(new Function(0, getResources().getString(R.string.Personal_txt_7), R.drawable.mypublish));
        functions.add(new Function(2, getResources().getString(R.string.Personal_txt_9), R.drawable.myearn));
        functions.add(new Function(3, getResources().getString(R.string.Personal_txt_10), R.drawable.mybalance));
        functions.add(new Function(4, getResources().getString(R.string.Personal_txt_11), R.drawable.mylevel));
        functions.add(new Function(5, getResources().getString(R.string.Personal_txt_12), R.drawable.myhaoma));
        functions.add(new Function(6, getResources().getString(R.string.Personal_txt_13), R.drawable.myzuojia));
        functions.add(new Function(7, getResources().getString(R.string.Personal_txt_14), R.drawable.mytask));
        functions.add(new Function(8, getResources().getString(R.string.Personal_txt_15), R.drawable.mysign));
        functions.add(new Function(10, getResources().getString(R.string.Personal_txt_16), R.drawable.iden));
        functions.add(new Function(11, getResources().getString(R.string.Personal_txt_17), R.drawable.idenda));
        functions.add(new Function(9, getResources().getString(R.string.Personal_txt_18), R.drawable.mytimelong));
        mFunctionAdapter = new FunctionAdapter(this, functions);
        // Three columns; bindHolder's position % 3 divider rule and width / 3 sizing rely on this
        // count.
        rv_function.setLayoutManager(new AutoMeasureGrideLayoutManager(this, 3));
        rv_function.setAdapter(mFunctionAdapter);
    }

    /**
     * Always reads the globally stored UserInfo, so it shows whatever App holds at call time. It
     * runs once at startup and again on every UserInfo event.
     */
    private void showInfo() {
        UserInfo userInfo = App.getApp().getUserInfo();
        // The avatar URL is built from the user id plus update_avatar_time, so a new upload time
        // yields a different URL.
        avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(userInfo.userid, userInfo.update_avatar_time));
        avatarView.setVipTime(userInfo.vip_util);

        infoView.setNickShadow();
        infoView.setNickStyle(160, Color.parseColor("#ffffff"));
        infoView.setNick(userInfo.nickname);
        infoView.setGender(userInfo.gender);
        infoView.setLevel(userInfo.rank_id);

        tv_number.setText(userInfo.usernumber);
        tv_fannum.setText(userInfo.fans_num);
        tv_favnum.setText(userInfo.follow_num);
        // Total cost is the only header figure passed through NumberFormatter.formatCount; the fan
        // and follow counts are set as they come.
        tv_cost.setText(NumberFormatter.formatCount(userInfo.totalcost));
    }

    /**
     * Requests page 0 with num 3 and type total for the current user. This matches the three-item
     * cap applied to the response.
     */
    private void getContribution() {
        HttpClient.ActionParam actionParam = new HttpClient.ActionParam();
        actionParam.addParam("page", "0");
        actionParam.addParam("num", "3");
        actionParam.addParam("userid", App.getApp().getUserInfo().userid);
        actionParam.addParam("type", "total");

        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/rankinglist/person?", actionParam, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                // On failure the list is left as it was, so previously shown contributors stay
                // visible. The signal is still posted so the spinner and pull state end.
                EventBus.getDefault().post(contribuListData);
            }

            @Override
            public void onSuccess(String s) {
                // A response that fails to parse, or any other exception, is swallowed here. The
                // signal below is still posted either way.
                try {
                    ContributionResponse contributionResponse = new Gson().fromJson(s, ContributionResponse.class);
                    // The list is cleared only when api_code is "200". Any other code leaves the
                    // old contributors in place, and an empty or null data list then shows no
                    // avatars.
                    if (contributionResponse.getApi_code().equals("200")) {
                        ArrayList<ContributionItem> items = contributionResponse.data;
                        mContributionItems.clear();
                        if (items != null && items.size() != 0) {
                            // only the top three contributors are shown
                            int size = items.size();
                            if (size >= 3) {
                                size = 3;
                            }
                            // Example: with 5 items, size is capped to 3 and indices 0 to 2 are
                            // copied; with 2 items, both are copied.
                            for (int i = 0; i < size; i++) {
                                mContributionItems.add(items.get(i));
                            }
                        }
                    }
                } catch (Exception e) {
                }
                EventBus.getDefault().post(contribuListData);
            }
        });
    }


    /**
     * Ignores the received object and redraws the header from App's stored UserInfo on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChange(UserInfo userInfo) {
        showInfo();
    }

    /**
     * Runs on the main thread for every contribution result, success or failure. It is the single
     * place that ends the pull, hides progress and redraws the strip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContribuListChange(ContribuListData data) {
        pullView.finishRefresh();
        dismissProgress();
        mContributionAdapter.notifyDataSetChanged();
    }

    /**
     * Only tag 0 takes the user to the home tab and closes this screen; any other tag is ignored
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTaskToLive(TaskToLiveEvent event) {
        if (event.tag == 0) {
            HomeActivity.startFrom(this);
            this.finish();
        }
    }

    /**
     * Only tag 0 opens the shop with argument 0 and closes this screen; other tags are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyZuoJiaToZuoJia(MyZuoJiaToZuoJiaEvent event) {
        if (event.tag == MyZuoJiaToZuoJiaEvent.MYZUOJIA_TO_PERSONAL) {
            ShopActivity.startFrom(this, 0);
            this.finish();
        }
    }

    /**
     * Holds the single AvatarView of a contributor item.
     */
    private class AvatarHolder extends RecyclerView.ViewHolder {
        public AvatarView avatar;


        public AvatarHolder(View itemView) {
            super(itemView);
            avatar = (AvatarView) itemView.findViewById(R.id.avatarView);
        }
    }

    /**
     * Binds contributor avatars. The base adapter's hooks are split into createHolder and
     * bindHolder, and afterBindViewHolder casts to AvatarHolder, so every holder must come from
     * createHolder.
     */
    private class ContributionAdapter extends BaseAdapter {

        public ContributionAdapter(Context context, ArrayList<ContributionItem> list) {
            super(context, list);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_personal_contribution, parent, false);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return createHolder(parent, itemView, viewType);
        }

        protected AvatarHolder createHolder(ViewGroup parent, View itemView, int viewType) {
            return new AvatarHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AvatarHolder avatarHolder = (AvatarHolder) holder;
            bindHolder(avatarHolder, position);
        }

        protected void bindHolder(AvatarHolder holder, int position) {
            // Items are ContributionItem objects from the shared list; the avatar shown belongs to
            // the item's consumer user.
            ContributionItem item = (ContributionItem) getItem(position);
            User user = item.consumer;
            holder.avatar.setAvatarUrl(ApiUrls.getAvatarUrl(user.userid, user.update_avatar_time));
            holder.avatar.setVipTime(user.vip_util);
        }

    }


    /**
     * One grid tile: icon, label and a right-hand divider line.
     */
    private class FunctionHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public View divider;

        public FunctionHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            divider = itemView.findViewById(R.id.line_right);
        }
    }

    /**
     * Builds the feature grid tiles from the fixed functions list, with the same create/bind split
     * as ContributionAdapter.
     */
    private class FunctionAdapter extends BaseAdapter {

        public FunctionAdapter(Context context, ArrayList<Function> list) {
            super(context, list);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_personal_grid, parent, false);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return createHolder(parent, itemView, viewType);
        }

        protected FunctionHolder createHolder(ViewGroup parent, View itemView, int viewType) {
            return new FunctionHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FunctionHolder functionHolder = (FunctionHolder) holder;
            bindHolder(functionHolder, position);
        }

        protected void bindHolder(FunctionHolder holder, int position) {
            // the last column of the three-column grid has no right divider
            int x = position % 3;
            if (x == 2) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            // Each tile is square and a third of the screen width minus 2 pixels. Example: on a
            // 1080-pixel-wide screen, 1080 / 3 - 2 = 358, so each tile is 358 by 358.
            holder.itemView.getLayoutParams().width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 3 - 2;
            holder.itemView.getLayoutParams().height = holder.itemView.getLayoutParams().width;
            Function function = (Function) getItem(position);
            holder.name.setText(function.name);
            holder.icon.setImageResource(function.icon);
            // The same listener object is reused whenever this position is rebound, instead of a
            // new one per bind.
            FunctionClickListener listener = addItemListener(position, function);
            holder.itemView.setOnClickListener(listener);
        }


    }


    /**
     * Cache of grid click listeners keyed by adapter position. It is created lazily on first bind
     * and emptied in onDestroy.
     */
    private HashMap<Integer, FunctionClickListener> mUserInfoListeners;

    private FunctionClickListener addItemListener(int position, Function function) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        // A listener keeps the Function it was first created with. A later bind of the same
        // position reuses it even when a different Function is passed.
        FunctionClickListener itemListener = mUserInfoListeners.get(position);
        if (itemListener == null) {
            itemListener = new FunctionClickListener(function);
            mUserInfoListeners.put(position, itemListener);
        }
        return itemListener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    /**
     * Handles a tap on one grid tile by routing on the Function's tag, not on its position in the
     * grid.
     */
    private class FunctionClickListener implements View.OnClickListener {
        private Function function;

        public FunctionClickListener(Function function) {
            this.function = function;
        }

        @Override
        public void onClick(View v) {
            switch (function.tag) {
                case 1:
                    MyTuiGuangActivity.startFrom(PersonalActivity.this, null);
                    break;
                case 0:
                    MyPublishActivity.startFrom(PersonalActivity.this, null);
                    break;
                case 2:
                    MyShouYiActivity.startFrom(PersonalActivity.this, null);
                    break;
                case 3:
                    MyBalanceActivity.startFrom(PersonalActivity.this, null);
                    break;
                case 4:
                    MyLevelActivity.startFrom(PersonalActivity.this, null);
                    break;
                case 5:
                    MyLiangHaoActivity.startFrom(PersonalActivity.this, null);
                    break;
                case 6:
                    MyZuoJiaActivity.startFrom(PersonalActivity.this, null);
                    break;
                case 7:
                    MyTaskActivity.startFrom(PersonalActivity.this, null);
                    break;
                case 8:
                    MySignActivity.startFrom(PersonalActivity.this, null);
                    break;
                case 10:
                    // Tag 10 opens IdentingActivity when the user is verified or being verified,
                    // and IdentityActivity otherwise.
                    if (App.getApp().getUserInfo().isVerified() || App.getApp().getUserInfo().isVerifing()) {
                        IdentingActivity.startFrom(PersonalActivity.this, null);
                    } else {
                        IdentityActivity.startFrom(PersonalActivity.this, null);
                    }
                    break;
                case 11:
                    // Tag 11 first requires isVerified; without it only a toast is shown. When
                    // verified, PIdentityActivity opens only if neither isPVerified nor
                    // isPVerifing holds, and otherwise the tap has no effect.
                    if (!App.getApp().getUserInfo().isVerified()) {
                        showToastShort(getResources().getString(R.string.Personal_txt_19));
                    } else {
                        if ((App.getApp().getUserInfo().isPVerified())||(App.getApp().getUserInfo().isPVerifing())) {
                        } else {
                            PIdentityActivity.startFrom(PersonalActivity.this, null);
                        }
                    }
                    break;
                case 9:
                    MyLiveTimeActivity.startFrom(PersonalActivity.this, null);
                    break;
            }
        }
    }
}
