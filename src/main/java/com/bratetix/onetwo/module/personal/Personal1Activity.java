/*
 * Shows the signed-in user's profile tab: cached user details, a horizontal strip of up to three
 * top contributors fetched from the ranking endpoint, and a three-column grid of feature
 * shortcuts. Views are looked up in onFindView and configured in onInitViews and onSetListener.
 * afterOnCreate then fills both lists and starts the contribution and self-info requests. Results
 * come back through EventBus: a posted ContribuListData ends the refresh and progress and redraws
 * the strip, and a posted UserInfo redraws the header from the App's copy. Tapping another bottom
 * tab starts that tab's activity and finishes this one.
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
import com.bratetix.onetwo.api.HttpClient.ActionParam;
import com.bratetix.onetwo.api.NumberFormatter;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.module.dynamic.mine.MyPublishActivity;
import com.bratetix.onetwo.module.found.Found1Activity;
import com.bratetix.onetwo.module.game.GameActivity;
import com.bratetix.onetwo.module.home.Home1Activity;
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
import com.bratetix.onetwo.module.personal.shouyi.MyShouYi1Activity;
import com.bratetix.onetwo.module.personal.sign.MySignActivity;
import com.bratetix.onetwo.module.personal.task.MyTaskActivity;
import com.bratetix.onetwo.module.personal.task.TaskToLiveEvent;
import com.bratetix.onetwo.module.task.tuiguang.MyTuiGuangActivity;
import com.bratetix.onetwo.module.personal.zuojia.MyZuoJiaActivity;
import com.bratetix.onetwo.module.personal.zuojia.MyZuoJiaToZuoJiaEvent;
import com.bratetix.onetwo.module.rank.contribu.ContributionActivity;
import com.bratetix.onetwo.module.setting.SettingActivity;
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

public class Personal1Activity extends MainBaseActivity {

    /**
     * Posts a MainTag carrying 3 on the default EventBus before starting the activity, so MainTag
     * subscribers hear of the switch ahead of the launch.
     */
    public static void startFrom(Context context) {
        EventBus.getDefault().post(new MainTag(3));
        Intent intent = new Intent(context, Personal1Activity.class);
        context.startActivity(intent);
    }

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

    private AvatarView avatarView;
    private InfoView infoView;
    private TextView tv_number;
    private TextView tv_costtip;
    private TextView tv_contribute;
    private ImageView iv_setting;
    private ImageView iv_edit;

    private LinearLayout contributionLL;
    private PullLayout pullView;
    private MyRecyclerView rv_contribution;
    /**
     * The adapter holds this same list instance, and getContribution clears and refills it in
     * place, so it must never be replaced by a new list after initContributionList.
     */
    private ArrayList<ContributionItem> mContributionItems;
    /**
     * One reused event object that carries no data of its own; posting it only signals that a
     * contribution request has finished, whether it succeeded or failed.
     */
    private ContribuListData contribuListData = new ContribuListData();
    private ContributionAdapter mContributionAdapter;

    private MyRecyclerView rv_function;
    /**
     * Grid entries in display order; each entry's tag is the key FunctionClickListener switches
     * on.
     */
    private ArrayList<Function> functions;
    private FunctionAdapter mFunctionAdapter;

    private LinearLayout fansLL;
    private LinearLayout focusLL;
    private LinearLayout costLL;
    private TextView tv_cost;
    private TextView tv_fannum;
    private TextView tv_favnum;
    private TextView tv_numbertype;


    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personal);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers before super.onCreate, so the subscriber methods are in place before any setup
        // the base class runs.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The pull layout is set up before the first load; a later pull runs the listener set in
        // onSetListener, and onContribuListChange ends it with finishRefresh.
        pullView.setStayTime(0);
        pullView.setNeedHeader(false);
        pullView.setNeedFooter(false);
        initContributionList();
        initFunctionList();
        // Draws the cached user at once, so the header is filled before either request returns.
        showInfo();
        // Only onContribuListChange dismisses this progress, and it runs on both success and
        // failure of getContribution, so the spinner never waits on getSelfUserInfo.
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
        // The label is a string resource followed by the app-configured balance name; the next
        // label puts the configured point name first.
        tv_costtip.setText(getResources().getString(R.string.Personal_txt_5) + App.getApp().getAppConfig().balance_name);
        tv_contribute.setText(App.getApp().getAppConfig().point_name + getResources().getString(R.string.Personal_txt_6));
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        // personalLL gets no listener, so tapping the current tab does nothing.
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

        // A pull re-runs both requests; only the contribution request's completion event stops the
        // refresh animation.
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullLayout) {
                getSelfUserInfo();
                getContribution();
            }
        });
    }


    /**
     * Tab targets finish this activity after starting the next tab; every other target opens on
     * top, so back returns here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.homeLL:
                Home1Activity.startFrom(this);
                finish();
                break;
            case R.id.foundLL:
                Found1Activity.startFrom(this);
                finish();
                break;
            case R.id.shopLL:
                GameActivity.startFrom(this);
                finish();
                break;
            case R.id.iv_plus:
                PlusFunctionActivity.startFrom(this, null);
                break;
            case R.id.avatarView:
            case R.id.iv_edit:
                EditInfoActivity.startFrom(this, null);
                break;
            case R.id.iv_setting:
                SettingActivity.startFrom(this);
                break;
            case R.id.fansLL:
                // The fans and follow rows open the same friend list screen, told apart only by
                // the integer passed: 0 here and 1 below.
                FriendListActivity.startFrom(this, 0);
                break;
            case R.id.focusLL:
                FriendListActivity.startFrom(this, 1);
                break;
            case R.id.contributionLL:
                // Opens the full contribution ranking for the signed-in user's own id.
                ContributionActivity.startFrom(this, App.getApp().getUserInfo().userid);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters so no EventBus event reaches the destroyed activity, then drops the cached
        // grid click listeners.
        EventBus.getDefault().unregister(this);
        clearItemListener();
        super.onDestroy();
    }


    private void initContributionList() {
        mContributionItems = new ArrayList<ContributionItem>();
        mContributionAdapter = new ContributionAdapter(this, mContributionItems);
        // Horizontal linear layout; the strip shows the at most three items that getContribution
        // keeps.
        rv_contribution.setLayoutManager(new AutoMeasureLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_contribution.setAdapter(mContributionAdapter);
    }

    private void initFunctionList() {
        functions = new ArrayList<>();

        // Each Function pairs a tag with a label and icon; the tag must match a case in
        // FunctionClickListener.onClick or the cell does nothing. Nine entries fill three full
        // rows of the grid.
        functions.add(new Function(0, getResources().getString(R.string.Personal_txt_7), R.drawable.mypublish));

        functions.add(new Function(2, getResources().getString(R.string.Personal_txt_9), R.drawable.myearn));
        functions.add(new Function(3, getResources().getString(R.string.Personal_txt_10), R.drawable.mybalance));
        functions.add(new Function(4, getResources().getString(R.string.Personal_txt_11), R.drawable.mylevel));
        functions.add(new Function(5, getResources().getString(R.string.Personal_txt_12), R.drawable.myhaoma));
        functions.add(new Function(6, getResources().getString(R.string.Personal_txt_13), R.drawable.myzuojia));
        functions.add(new Function(7, getResources().getString(R.string.Personal_txt_14), R.drawable.mytask));
        functions.add(new Function(8, getResources().getString(R.string.Personal_txt_15), R.drawable.mysign));
        functions.add(new Function(9, getResources().getString(R.string.Personal_txt_18), R.drawable.mytimelong));


        mFunctionAdapter = new FunctionAdapter(this, functions);
        // Three columns; bindHolder also assumes three through position % 3 and widthPixels / 3,
        // so all three must change together.
        rv_function.setLayoutManager(new AutoMeasureGrideLayoutManager(this, 3));
        rv_function.setAdapter(mFunctionAdapter);
    }

    private void showInfo() {
        // Reads the App's current UserInfo on each call rather than taking it as a parameter, so
        // it works both at startup and from onUserInfoChange.
        UserInfo userInfo = App.getApp().getUserInfo();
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

        // The total cost is shown through NumberFormatter.formatCount rather than as the raw
        // value.
        tv_cost.setText(NumberFormatter.formatCount(userInfo.totalcost));

    }


    /**
     * Asks for page 0 with num 3 of the user's "total" ranking. When api_code is "200", it
     * replaces the strip's items with at most the first three results. A non-200 reply or a parse
     * error leaves the old items untouched. In every case it posts contribuListData so the refresh
     * and progress end.
     */
    private void getContribution() {
        ActionParam param = new ActionParam();
        param.addParam("page", "0");
        param.addParam("num", "3");
        param.addParam("userid", App.getApp().getUserInfo().userid);
        param.addParam("type", "total");

        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/rankinglist/person?", param, new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    Gson gson = new Gson();
                    ContributionResponse info = gson.fromJson(json, ContributionResponse.class);
                    if (info.getApi_code().equals("200")) {
                        ArrayList<ContributionItem> list = info.data;
                        // The old items are cleared only once a "200" reply has parsed, so a
                        // failed parse keeps the previous strip.
                        mContributionItems.clear();
                        if (list != null && list.size() != 0) {
                            // Caps the list at three. A reply of 5 items gives max = 3, a reply of
                            // 2 gives max = 2, and a null or empty list leaves the strip empty
                            // after the clear.
                            int max = list.size() >= 3 ? 3 : list.size();
                            for (int i = 0; i < max; i++) {
                                mContributionItems.add(list.get(i));
                            }
                        }
                    }

                } catch (Exception e) {

                }
                // Posted outside the try block, so a malformed reply still stops the pull refresh
                // and the progress dialog.
                EventBus.getDefault().post(contribuListData);

            }

            @Override
            public void onFailure(Throwable t) {
                // A network failure posts the same event, ending refresh and progress while the
                // strip keeps its previous items.
                EventBus.getDefault().post(contribuListData);
            }
        });
    }


    /**
     * Any UserInfo posted on the bus triggers a redraw. The event's own object is ignored, and
     * showInfo reads App.getApp().getUserInfo() instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChange(UserInfo userInfo) {
        showInfo();
    }

    /**
     * Runs on the main thread because it touches views. The event carries nothing, and the adapter
     * just re-reads mContributionItems.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContribuListChange(ContribuListData contributionItems) {
        pullView.finishRefresh();
        dismissProgress();
        mContributionAdapter.notifyDataSetChanged();
    }


    /**
     * Only tag 0 leads to the home tab, after which this activity finishes; any other tag is
     * ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTaskToLive(TaskToLiveEvent event) {
        if (event.tag == 0) {
            Home1Activity.startFrom(this);
            finish();
        }
    }

    /**
     * Only tag 0 opens Found1Activity with argument 0 and finishes this one; other tags are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyZuoJiaToZuoJia(MyZuoJiaToZuoJiaEvent event) {
        if (event.tag == MyZuoJiaToZuoJiaEvent.MYZUOJIA_TO_PERSONAL) {
            Found1Activity.startFrom(this, 0);
            finish();
        }
    }

    /**
     * Fills BaseAdapter's hooks: inflates item_personal_contribution, wraps it in a
     * ContributionHolder, and binds by casting the holder back.
     */
    private class ContributionAdapter extends BaseAdapter {

        public ContributionAdapter(Context context, ArrayList<ContributionItem> mList) {
            super(context, mList);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ContributionHolder) holder, position);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return createHolder(parent, view, viewType);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_personal_contribution, parent, false);
        }

        protected ContributionHolder createHolder(ViewGroup parent, View view, int viewType) {
            return new ContributionHolder(view);
        }

        /**
         * Binds only the consumer's avatar, whose URL is built from userid and update_avatar_time,
         * and the VIP time; no name or amount is shown.
         */
        protected void bindHolder(ContributionHolder holder, int position) {
            ContributionItem item = (ContributionItem) getItem(position);
            User consumer = item.consumer;
            holder.avatar.setAvatarUrl(ApiUrls.getAvatarUrl(consumer.userid, consumer.update_avatar_time));
            holder.avatar.setVipTime(consumer.vip_util);
        }

    }


    /**
     * Holds the single AvatarView from each contribution item.
     */
    private class ContributionHolder extends RecyclerView.ViewHolder {

        public AvatarView avatar;

        public ContributionHolder(View itemView) {
            super(itemView);
            avatar = (AvatarView) itemView.findViewById(R.id.avatarView);
        }
    }

    /**
     * Works like ContributionAdapter, but inflates item_personal_grid and sets size, divider,
     * text, icon and click listener on each bind.
     */
    private class FunctionAdapter extends BaseAdapter {
        public FunctionAdapter(Context context, ArrayList<Function> mList) {
            super(context, mList);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((FunctionHolder) holder, position);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return createHolder(parent, view, viewType);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_personal_grid, parent, false);
        }

        protected FunctionHolder createHolder(ViewGroup parent, View view, int viewType) {
            return new FunctionHolder(view);
        }

        protected void bindHolder(FunctionHolder holder, int position) {
            // Column index within a three-wide row. Position 5 gives 5 % 3 = 2, the last column,
            // so its divider is hidden; position 4 gives 1 and stays visible.
            int numberInLine = position % 3;

            // The last cell of each grid row has no right divider
            if (numberInLine == 2) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            // Sizes every cell to a third of the screen width minus 2 pixels, then makes it
            // square. On a 1080-pixel-wide screen, 1080 / 3 - 2 = 358, so cells are 358 by 358.
            holder.itemView.getLayoutParams().width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 3 - 2;
            holder.itemView.getLayoutParams().height = holder.itemView.getLayoutParams().width;
            Function item = (Function) getItem(position);
            holder.name.setText(item.name);
            holder.icon.setImageResource(item.icon);

            // Takes the listener from the per-position cache instead of making a new one on every
            // rebind.
            holder.itemView.setOnClickListener(addItemListener(position, item));
        }


    }

    /**
     * Looks up the icon, the label and the right-hand divider line of a grid cell.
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
     * Created lazily in addItemListener and cleared in onDestroy; keyed by adapter position.
     */
    private HashMap<Integer, FunctionClickListener> mUserInfoListeners;


    /**
     * Opens the screen for the function it was built with, chosen by that function's tag.
     */
    private class FunctionClickListener implements View.OnClickListener {

        private Function function;

        public FunctionClickListener(Function function) {
            this.function = function;
        }

        @Override
        public void onClick(View v) {
            switch (function.tag) {
                case 0:
                    MyPublishActivity.startFrom(Personal1Activity.this, null);
                    break;
                case 1:
                    MyTuiGuangActivity.startFrom(Personal1Activity.this, null);
                    break;
                case 2:
                    MyShouYi1Activity.startFrom(Personal1Activity.this, null);
                    break;
                case 3:
                    MyBalanceActivity.startFrom(Personal1Activity.this, null);
                    break;
                case 4:
                    MyLevelActivity.startFrom(Personal1Activity.this, null);
                    break;
                case 5:
                    MyLiangHaoActivity.startFrom(Personal1Activity.this, null);
                    break;
                case 6:
                    MyZuoJiaActivity.startFrom(Personal1Activity.this, null);
                    break;

                case 7:
                    MyTaskActivity.startFrom(Personal1Activity.this, null);
                    break;
                case 8:
                    MySignActivity.startFrom(Personal1Activity.this, null);
                    break;
                case 9:
                    MyLiveTimeActivity.startFrom(Personal1Activity.this, null);
                    break;
                case 10:
                    // Tag 10: a user who is neither verified nor being verified goes to
                    // IdentityActivity; everyone else goes to IdentingActivity.
                    if (!App.getApp().getUserInfo().isVerified() && !App.getApp().getUserInfo().isVerifing()) {
                        IdentityActivity.startFrom(Personal1Activity.this, null);
                    } else {
                        IdentingActivity.startFrom(Personal1Activity.this, null);
                    }
                    break;
                case 11:
                    // Tag 11 requires basic verification first, and shows a toast otherwise. A
                    // verified user who is neither P-verified nor P-verifying is sent to
                    // PIdentityActivity; any other verified user gets no response.
                    if (!App.getApp().getUserInfo().isVerified()) {
                        showToastShort(getResources().getString(R.string.Personal_txt_19));
                    } else {

                        if (!App.getApp().getUserInfo().isPVerified() && !App.getApp().getUserInfo().isPVerifing()) {
                            PIdentityActivity.startFrom(Personal1Activity.this, null);
                        }
                    }

                    break;
            }
        }
    }

    // Keeps one click listener per grid position and reuses it on rebind
    private FunctionClickListener addItemListener(int position, Function function) {
        // The map is built on first use, so clearItemListener must allow for it being null.
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<Integer, FunctionClickListener>();
        }
        // The cached listener keeps the Function it was first built with. If the item at a
        // position changes, clear the cache first, or taps would open the old function.
        FunctionClickListener i = mUserInfoListeners.get(position);
        if (i == null) {
            i = new FunctionClickListener(function);
            mUserInfoListeners.put(position, i);
        }
        return i;
    }

    /**
     * Empties the cache without setting it to null, so a later addItemListener reuses the map.
     */
    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }
}
