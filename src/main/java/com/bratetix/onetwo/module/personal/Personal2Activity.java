/*
 * Drives the personal-center screen: it shows the logged-in user's avatar, nickname, number,
 * counts and balance, and lists a few function entries that each open another screen. User data
 * comes from the App-wide cache. Each resume and each pull-to-refresh asks for fresh data, and the
 * UserInfo event posted on the EventBus redraws the header and ends the spinner or pull. The
 * bottom tabs and several bus events replace this screen with another top-level screen and finish
 * it. Click listeners for list rows are cached by position in a map that is cleared when the
 * activity is destroyed.
 */
package com.bratetix.onetwo.module.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.NumberFormatter;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.module.dynamic.mine.MyPublishActivity;
import com.bratetix.onetwo.module.h5.DaiLiH5Activity;
import com.bratetix.onetwo.module.home.ZhuaWaWaActivity;
import com.bratetix.onetwo.module.identity.IdentingActivity;
import com.bratetix.onetwo.module.identity.IdentityActivity;
import com.bratetix.onetwo.module.identity.PIdentityActivity;
import com.bratetix.onetwo.module.login.LoginOutData;
import com.bratetix.onetwo.module.main.MainBaseActivity;
import com.bratetix.onetwo.module.main.view.MainTag;
import com.bratetix.onetwo.module.personal.balance.MyBalance2Activity;
import com.bratetix.onetwo.module.personal.edit.EditInfoActivity;
import com.bratetix.onetwo.module.personal.level.MyLevelActivity;
import com.bratetix.onetwo.module.personal.lianghao.MyLiangHaoActivity;
import com.bratetix.onetwo.module.personal.livetime.MyLiveTimeActivity;
import com.bratetix.onetwo.module.personal.shouhuoaddress.ShouHuoAddressActivity;
import com.bratetix.onetwo.module.personal.shouyi.MyShouYiActivity;
import com.bratetix.onetwo.module.personal.sign.SignActivity;
import com.bratetix.onetwo.module.personal.task.MyTaskActivity;
import com.bratetix.onetwo.module.personal.task.TaskToLiveEvent;
import com.bratetix.onetwo.module.task.tuiguang.MyTuiGuangActivity;
import com.bratetix.onetwo.module.personal.wawa.MyWaWaActivity;
import com.bratetix.onetwo.module.personal.wawa.extra.JiCunToShopData;
import com.bratetix.onetwo.module.personal.zuojia.MyZuoJiaActivity;
import com.bratetix.onetwo.module.personal.zuojia.MyZuoJiaToZuoJiaEvent;
import com.bratetix.onetwo.module.rank.Rank2Activity;
import com.bratetix.onetwo.module.setting.SettingActivity;
import com.bratetix.onetwo.module.setting.help.FeedBackActivity;
import com.bratetix.onetwo.module.setting.help.HelpActivity;
import com.bratetix.onetwo.module.shop.ShopActivity;
import com.bratetix.onetwo.module.shop.WaWaShopActivity;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.pojo.rank.ContributionItem;
import com.bratetix.onetwo.pojo.sign.SignResponse;
import com.bratetix.onetwo.widget.view.AvatarView;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.pulllayout.PullLayout;
import lib.recyclerview.AutoMeasureLinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bottom-tab activity for the personal page; it subscribes to EventBus for its whole lifetime,
 * from onCreate until onDestroy.
 */
public class Personal2Activity extends MainBaseActivity {
    private LinearLayout homeLL, foundLL, shopLL, personalLL;
    private ImageView iv_home, iv_found, iv_shop, iv_personal;
    private TextView tv_home, tv_found, tv_shop, tv_personal;

    private AvatarView avatarView;
    private TextView infoView;

    private TextView tv_number;
    private TextView tv_balancename;
    private ImageView iv_setting;

    private ImageView iv_edit;

    private PullLayout pullView;
    private MyRecyclerView rv_function;
    private ArrayList<Function> functions;
    private FunctionAdapter mFunctionAdapter;

    private LinearLayout wawaLL;
    private LinearLayout balanceLL;

    private TextView tv_balance;
    private TextView tv_wawa;

    private TextView tv_numbertype;
    private TextView tv_integral;
    private TextView tv_point;

    /**
     * Cache of row click listeners keyed by adapter position; it is created on first use in
     * addItemListener and emptied in onDestroy.
     */
    private HashMap<Integer, FunctionClickListener> mUserInfoListeners;

    /**
     * Posts MainTag(3) before starting the activity, so that whatever listens for MainTag is told
     * about the switch before this screen opens.
     */
    public static void startFrom(Context context) {
        EventBus.getDefault().post(new MainTag(3));
        Intent intent = new Intent(context, Personal2Activity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personal1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration comes before super.onCreate so the subscription is live before the base
        // class runs its setup hooks; onDestroy must unregister it, or the bus keeps a reference
        // to the destroyed activity.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle mFirstBundle) {
        // A stay time of 0 with header and footer turned off leaves the pull gesture only to
        // trigger onRefresh; finishPull in onUserInfoChange ends it.
        pullView.setStayTime(0);
        pullView.setNeedHeader(false);
        pullView.setNeedFooter(false);
        initFunctionList();
        // First draw uses whatever user data the App already caches, before any network refresh
        // completes.
        showInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The progress shown here is dismissed only in onUserInfoChange, so it relies on the
        // refresh posting a UserInfo event.
        showProgress();
        getSelfUserInfo();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        homeLL = (LinearLayout) findViewById(R.id.homeLL);
        foundLL = (LinearLayout) findViewById(R.id.foundLL);
        shopLL = (LinearLayout) findViewById(R.id.shopLL);
        personalLL = (LinearLayout) findViewById(R.id.personalLL);
        iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_found = (ImageView) findViewById(R.id.iv_found);
        iv_shop = (ImageView) findViewById(R.id.iv_shop);
        iv_personal = (ImageView) findViewById(R.id.iv_personal);
        tv_home = (TextView) findViewById(R.id.tv_home);
        tv_found = (TextView) findViewById(R.id.tv_found);
        tv_shop = (TextView) findViewById(R.id.tv_shop);
        tv_personal = (TextView) findViewById(R.id.tv_personal);
        avatarView = (AvatarView) findViewById(R.id.avatarView);
        infoView = (TextView) findViewById(R.id.infoView);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_balancename = (TextView) findViewById(R.id.tv_balancename);
        iv_setting = (ImageView) findViewById(R.id.iv_setting);
        iv_edit = (ImageView) findViewById(R.id.iv_edit);
        pullView = (PullLayout) findViewById(R.id.pullView);
        rv_function = (MyRecyclerView) findViewById(R.id.rv_function);
        wawaLL = (LinearLayout) findViewById(R.id.wawaLL);
        balanceLL = (LinearLayout) findViewById(R.id.balanceLL);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_wawa = (TextView) findViewById(R.id.tv_wawa);
        tv_numbertype = (TextView) findViewById(R.id.tv_numbertype);
        tv_integral = (TextView) findViewById(R.id.tv_integral);
        tv_point = (TextView) findViewById(R.id.tv_point);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        // Label text is the fixed resource prefix followed by the configurable balance name, so
        // renaming the currency in app config changes this label without a layout change.
        tv_balancename.setText(getResources().getString(R.string.Personal_txt_25) + App.getApp().getAppConfig().balance_name);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        // personalLL gets no listener because it is the tab this screen already shows.
        homeLL.setOnClickListener(this);
        foundLL.setOnClickListener(this);
        shopLL.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        iv_edit.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        wawaLL.setOnClickListener(this);
        balanceLL.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout layout) {
                getSelfUserInfo();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The three tab cases start another top-level screen and call finish, so tabs replace one
        // another instead of stacking; the other cases open screens on top of this one.
        switch (v.getId()) {
            case R.id.homeLL:
                ZhuaWaWaActivity.startFrom(this);
                finish();
                break;
            case R.id.foundLL:
                WaWaShopActivity.startFrom(this);
                finish();
                break;
            case R.id.shopLL:
                // The shopLL tab opens the rank screen, not a shop; the view ids do not match
                // their destinations.
                Rank2Activity.startFrom(this);
                finish();
                break;
            case R.id.iv_setting:
                SettingActivity.startFrom(this);
                break;
            case R.id.avatarView:
            case R.id.iv_edit:
                EditInfoActivity.startFrom(this, null);
                break;
            case R.id.wawaLL:
                MyWaWaActivity.startFrom(this, null);
                break;
            case R.id.balanceLL:
                MyBalance2Activity.startFrom(this, null);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the listener map is cleared and before the base teardown, so no bus
        // event is delivered into a half-destroyed activity.
        EventBus.getDefault().unregister(this);
        clearItemListener();
        super.onDestroy();
    }

    /**
     * Builds the fixed menu; only tags 3, 12, 13, 14 and 15 appear here, so only those branches of
     * FunctionClickListener can be reached from this list. The list is never changed after this
     * point, which the position-keyed listener cache depends on.
     */
    private void initFunctionList() {
        functions = new ArrayList<>();
        functions.add(new Function(3, getResources().getString(R.string.Personal_txt_10), R.drawable.mycharge));
        functions.add(new Function(12, getResources().getString(R.string.Personal_txt_21), R.drawable.mywtfk));
        functions.add(new Function(13, getResources().getString(R.string.Personal_txt_22), R.drawable.myxsbz));
        functions.add(new Function(14, getResources().getString(R.string.Personal_txt_23), R.drawable.myshdz));
        functions.add(new Function(15, getResources().getString(R.string.Personal_txt_28), R.drawable.myyaoqing));
        mFunctionAdapter = new FunctionAdapter(this, functions);
        // The auto-measuring layout manager lets the list size itself to its content inside the
        // surrounding layout.
        rv_function.setLayoutManager(new AutoMeasureLinearLayoutManager(this));
        rv_function.setAdapter(mFunctionAdapter);
    }

    private void showInfo() {
        // Any exception, for example a null cached UserInfo, is swallowed, and the views keep
        // their previous text.
        try {
            UserInfo user = App.getApp().getUserInfo();
            avatarView.setAvatarUrl(ApiUrls.getImageUrl(user.avatar));
            avatarView.setVipTime(user.vip_util);
            infoView.setText(user.nickname);
            tv_number.setText(user.usernumber);

            // These four fields are passed straight to setText; only the balance goes through
            // NumberFormatter.formatCount first.
            tv_wawa.setText(user.ww_count);
            tv_point.setText(user.point);
            tv_integral.setText(user.totalintegral);
            tv_balance.setText(NumberFormatter.formatCount(user.balance));
        } catch (Exception e) {
        }

    }

    /**
     * 接收用户信息改变
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChange(UserInfo user) {
        // The event payload is ignored: showInfo reads the App-wide cache again, so the cache must
        // already be updated when this event arrives. The same handler ends both the pull refresh
        // and the resume spinner.
        pullView.finishRefresh();
        dismissProgress();
        showInfo();
    }

    /**
     * 退出登录后跳到首页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(LoginOutData event) {
        // Reuses the home-tab click path, so logging out opens ZhuaWaWaActivity and finishes this
        // screen exactly as a tap would.
        homeLL.callOnClick();
    }

    /**
     * 任务页面跳到首页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTaskToLive(TaskToLiveEvent event) {
        // Only tag 0 is acted on; other tags are left to other subscribers and do nothing here.
        if (event.tag == 0) {
            ZhuaWaWaActivity.startFrom(this);
            finish();
        }
    }

    /**
     * 我的坐驾的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyZuoJiaToZuoJia(MyZuoJiaToZuoJiaEvent event) {
        // With tag 0, opens ShopActivity with argument 0 and closes this screen; any other tag is
        // ignored.
        if (event.tag == MyZuoJiaToZuoJiaEvent.MYZUOJIA_TO_PERSONAL) {
            ShopActivity.startFrom(this, 0);
            finish();
        }
    }

    /**
     * 寄存列表跳到商城
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJiCunToShop(JiCunToShopData event) {
        // Tag 1 takes the same path as tapping the found tab, so it opens WaWaShopActivity and
        // finishes this screen.
        if (event.tag == JiCunToShopData.PERSONAL) {
            foundLL.callOnClick();
        }
    }

    /**
     * Adapter for the function menu; the base class calls createItemView, then createViewHolder,
     * then afterBindViewHolder on each bind.
     */
    private class FunctionAdapter extends BaseAdapter {

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FunctionHolder vh = (FunctionHolder) holder;
            bindHolder(vh, position);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            RecyclerView.ViewHolder rvHolder = createHolder(parent, itemView, viewType);
            return rvHolder;
        }

        public FunctionAdapter(Context context, ArrayList<Function> items) {
            super(context, items);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_personal_list, parent, false);
        }

        protected FunctionHolder createHolder(ViewGroup parent, View itemView, int viewType) {
            return new FunctionHolder(itemView);
        }

        protected void bindHolder(FunctionHolder holder, int position) {
            // getItem returns the stored element untyped, so it is cast back to Function; the list
            // handed to the constructor holds only Function objects.
            Function item = (Function) getItem(position);
            holder.name.setText(item.name);
            holder.icon.setImageResource(item.icon);
            // The listener comes from the position cache, so rebinding a recycled row reuses the
            // same listener object instead of allocating a new one.
            holder.itemView.setOnClickListener(addItemListener(position, item));
        }
    }

    private class FunctionHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public View lineRight;

        public FunctionHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            lineRight = itemView.findViewById(R.id.line_right);
        }
    }

    /**
     * Routes a row tap by the Function's integer tag to the matching screen; a tag with no case
     * does nothing.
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
                    MyPublishActivity.startFrom(Personal2Activity.this, null);
                    break;
                case 1:
                    MyTuiGuangActivity.startFrom(Personal2Activity.this, null);
                    break;
                case 2:
                    MyShouYiActivity.startFrom(Personal2Activity.this, null);
                    break;
                case 3:
                    MyBalance2Activity.startFrom(Personal2Activity.this, null);
                    break;
                case 4:
                    MyLevelActivity.startFrom(Personal2Activity.this, null);
                    break;
                case 5:
                    MyLiangHaoActivity.startFrom(Personal2Activity.this, null);
                    break;
                case 6:
                    MyZuoJiaActivity.startFrom(Personal2Activity.this, null);
                    break;
                case 7:
                    MyTaskActivity.startFrom(Personal2Activity.this, null);
                    break;
                case 8:
                    // The sign screen is always opened with a fresh, empty SignResponse rather
                    // than null.
                    SignActivity.startFrom(Personal2Activity.this, new SignResponse());
                    break;
                case 9:
                    MyLiveTimeActivity.startFrom(Personal2Activity.this, null);
                    break;
                case 10:
                    // A user who is either already verified or still under review goes to the
                    // in-progress screen; only a user in neither state gets the identity form.
                    if (App.getApp().getUserInfo().isVerified() || App.getApp().getUserInfo().isVerifing()) {
                        IdentingActivity.startFrom(Personal2Activity.this, null);
                    } else {
                        IdentityActivity.startFrom(Personal2Activity.this, null);
                    }
                    break;
                case 11:
                    // Second-level verification requires the first level: an unverified user only
                    // sees a toast, and a verified user whose second level is already done or
                    // pending gets no reaction at all.
                    if (!App.getApp().getUserInfo().isVerified()) {
                        showToastShort(getResources().getString(R.string.Personal_txt_19));
                    } else if (!App.getApp().getUserInfo().isPVerified() && !App.getApp().getUserInfo().isPVerifing()) {
                        PIdentityActivity.startFrom(Personal2Activity.this, null);
                    }
                    break;
                case 12:
                    FeedBackActivity.startFrom(Personal2Activity.this);
                    break;
                case 13:
                    HelpActivity.startFrom(Personal2Activity.this);
                    break;
                case 14:
                    ShouHuoAddressActivity.startFrom(Personal2Activity.this);
                    break;
                case 15:
                    Intent data = new Intent();
                    // The literal already holds a query string, so the contains check always
                    // chooses "&"; for example the result is the host followed by
                    // "zww/agent.php?testwx=1&from=android&token=" and the cached token.
                    String url = ApiUrls.mainHostResolved + "zww/agent.php?testwx=1&from=android";
                    // Without cached user info the page still opens, just without a token
                    // parameter.
                    if (App.getApp().getUserInfo() != null) {
                        data.putExtra("url", url + (url.contains("?") ? "&" : "?") + "token=" + App.getApp().getUserInfo().token);
                    } else {
                        data.putExtra("url", url);
                    }
                    // The row's display name becomes the web page title, so the title follows the
                    // string resource used in initFunctionList.
                    data.putExtra("title", function.name);
                    DaiLiH5Activity.startFrom(Personal2Activity.this, data);
                    break;
            }
        }
    }

    /**
     * Returns the listener for a position, creating and storing one on the first bind. The stored
     * listener keeps the Function it was first built with, so if a different item later appeared
     * at that position, taps would still use the old item.
     */
    private FunctionClickListener addItemListener(int position, Function item) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        FunctionClickListener l = mUserInfoListeners.get(position);
        if (l == null) {
            l = new FunctionClickListener(item);
            mUserInfoListeners.put(position, l);
        }
        return l;
    }

    /**
     * Only empties the map and leaves the field set, so a later bind would refill the same map.
     */
    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    /**
     * Adapter for contribution entries that shows each consumer's avatar and VIP state; it follows
     * the same BaseAdapter hook order as FunctionAdapter.
     */
    private class ContributionAdapter extends BaseAdapter {

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AvatarHolder vh = (AvatarHolder) holder;
            bindHolder(vh, position);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            RecyclerView.ViewHolder rvHolder = createHolder(parent, itemView, viewType);
            return rvHolder;
        }

        public ContributionAdapter(Context context, ArrayList<ContributionItem> items) {
            super(context, items);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_personal_contribution, parent, false);
        }

        protected AvatarHolder createHolder(ViewGroup parent, View itemView, int viewType) {
            return new AvatarHolder(itemView);
        }

        protected void bindHolder(AvatarHolder holder, int position) {
            ContributionItem item = (ContributionItem) getItem(position);
            User user = item.consumer;
            // The avatar address is built from the user id and the avatar update time, so a
            // changed update time yields a different URL for the same user.
            holder.avatar.setAvatarUrl(ApiUrls.getAvatarUrl(user.userid, user.update_avatar_time));
            holder.avatar.setVipTime(user.vip_util);
        }
    }

    /**
     * Holder for one contribution entry; it looks up its avatar view by the avatarView id inside
     * the inflated item layout.
     */
    private class AvatarHolder extends RecyclerView.ViewHolder {
        public AvatarView avatar;

        public AvatarHolder(View itemView) {
            super(itemView);
            avatar = (AvatarView) itemView.findViewById(R.id.avatarView);
        }
    }
}
