/*
 * Shows a profile card for one user inside a room and lets the viewer follow, unfollow, mention,
 * chat with, contact, manage or report that user. The bundle supplies the target user id, room
 * number, an anchor flag and the admin id list, and onInitViews compares them with the logged-in
 * user to pick which action buttons show. afterOnCreate starts getUserInfo, which stores the reply
 * in mUserInfo and posts userCardInfoData on EventBus; onUserInfoGet then redraws through showInfo
 * on the main thread. Follow and unfollow replies reuse that post-and-redraw path, while most
 * other actions go to the UserCardListener the host sets.
 */
package com.bratetix.onetwo.module.room.userinfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.NumberFormatter;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.user.UserInfoActivity;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.home.YingXiang;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.widget.view.AvatarView;
import com.bratetix.onetwo.widget.view.BiaoQianView;
import com.bratetix.onetwo.widget.view.InfoView;

import java.util.ArrayList;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCardFragment extends BaseFragment {
    private RelativeLayout parentRL;
    private LinearLayout parentLL;
    private ImageView iv_close;
    private TextView tv_follow;
    private TextView tv_atta;
    private TextView tv_contact;
    private View sendgiftv;
    private View contactv;
    private TextView tv_gift;
    private TextView tv_private;
    private TextView tv_guanli;
    private TextView tv_jubao;
    private AvatarView avatarView;
    private ImageView iv_addtag;
    private BiaoQianView bqview;
    private InfoView infoView;
    private TextView tv_pointname;
    private TextView tv_haoma;
    private TextView tv_numbertype;
    private TextView tv_place;
    private TextView tv_cost;
    private TextView tv_fannum;
    private TextView tv_point;
    private TextView tv_favnum;
    private LinearLayout tagsLL;

    private String mUserId;
    private String mRoomNumber;
    private User mUserInfo;
    /**
     * Stays null until setListener is called; every click path checks it, so without a listener
     * close, mention, gift, contact, chat, manage and add-tag taps do nothing.
     */
    private UserCardFragment.UserCardListener listener;
    /**
     * Derived in getUserInfo from black_level equal to "2" and passed to onManage; stays false
     * until a reply with api_code "200" arrives.
     */
    private boolean isBan;
    /**
     * Derived in getUserInfo from is_no_play equal to "1"; onJinBo and onManage read it.
     */
    private boolean isJinBo;
    /**
     * Button labels for the followed and not-followed states, loaded in afterOnCreate before
     * getUserInfo starts, so they are set before showInfo can use them.
     */
    private String yiguanzhu;
    private String guanzhu;
    private boolean mIsAnchor;
    /**
     * Ids of room admins from the bundle; may be null, which onInitViews treats the same as not
     * being an admin.
     */
    private ArrayList<String> mAdmins;

    /**
     * Carries no data; this one instance is posted on EventBus only to make onUserInfoGet run
     * showInfo after mUserInfo changes.
     */
    private UserCardInfoData userCardInfoData = new UserCardInfoData();

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        this.setContentView(R.layout.fragment_usercard);
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        super.onGetBundle(bundle);
        mUserId = bundle.getString("userid");
        mRoomNumber = bundle.getString("roomnumber");
        mIsAnchor = bundle.getBoolean("isanchor");
        // The bundle must hold "userid"; a missing one leaves mUserId null, so the self checks
        // compare against null and are always false.
        mAdmins = bundle.getStringArrayList("admins");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so the subscriber is already in place when
        // afterOnCreate sends the first request whose reply posts the refresh event.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        yiguanzhu = getResources().getString(R.string.UserCard_txt_1);
        guanzhu = getResources().getString(R.string.UserCard_txt_2);
        // Runs once per creation; the card stays blank until the reply arrives, and on failure it
        // stays blank and only a toast is shown.
        getUserInfo();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        parentRL = (RelativeLayout) findViewById(R.id.parentRL);
        parentLL = (LinearLayout) findViewById(R.id.parentLL);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_follow = (TextView) findViewById(R.id.tv_follow);
        tv_atta = (TextView) findViewById(R.id.tv_atta);
        tv_gift = (TextView) findViewById(R.id.tv_gift);
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        sendgiftv = findViewById(R.id.sendgiftv);
        contactv = findViewById(R.id.contactv);
        tv_private = (TextView) findViewById(R.id.tv_private);
        tv_guanli = (TextView) findViewById(R.id.tv_guanli);
        tv_jubao = (TextView) findViewById(R.id.tv_jubao);
        avatarView = (AvatarView) findViewById(R.id.avatarView);
        iv_addtag = (ImageView) findViewById(R.id.iv_addtag);
        bqview = (BiaoQianView) findViewById(R.id.bqview);
        infoView = (InfoView) findViewById(R.id.infoView);

        tv_pointname = (TextView) findViewById(R.id.tv_pointname);
        tv_haoma = (TextView) findViewById(R.id.tv_haoma);
        tv_numbertype = (TextView) findViewById(R.id.tv_numbertype);
        tv_place = (TextView) findViewById(R.id.tv_place);
        tv_cost = (TextView) findViewById(R.id.tv_shell);
        tv_fannum = (TextView) findViewById(R.id.tv_fannum);
        tv_point = (TextView) findViewById(R.id.tv_point);
        tv_favnum = (TextView) findViewById(R.id.tv_favnum);
        tagsLL = (LinearLayout) findViewById(R.id.tagsLL);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        // Gift controls, the add-tag icon and the tags row start hidden; showInfo may later show
        // the tags row and add-tag icon for anchors, but nothing here shows the gift controls.
        tv_pointname.setText(App.getApp().getAppConfig().point_name);
        tv_gift.setVisibility(View.GONE);
        sendgiftv.setVisibility(View.GONE);
        iv_addtag.setVisibility(View.GONE);
        tagsLL.setVisibility(View.GONE);

        // The branches are checked in order and the first match wins. For example, an admin
        // viewing an anchor in someone else's room matches the mIsAnchor branch and sees report
        // rather than manage, because the admin check comes later. The own-room test compares the
        // viewer's usernumber with the room number.
        if (App.getApp().getUserInfo().userid.equals(mUserId)) {//查看的是自己
            tv_guanli.setVisibility(View.GONE);
            tv_jubao.setVisibility(View.GONE);
            contactv.setVisibility(View.GONE);
            tv_contact.setVisibility(View.GONE);
        } else if (App.getApp().getUserInfo().usernumber.equals(mRoomNumber)) {//如果是自己的房间
            tv_guanli.setVisibility(View.VISIBLE);
            tv_jubao.setVisibility(View.GONE);
            contactv.setVisibility(View.VISIBLE);
            tv_contact.setVisibility(View.VISIBLE);
        } else if (mIsAnchor) {//查看的是主播
            tv_guanli.setVisibility(View.GONE);
            tv_jubao.setVisibility(View.VISIBLE);
            contactv.setVisibility(View.GONE);
            tv_contact.setVisibility(View.GONE);
        } else if (mAdmins != null && mAdmins.contains(App.getApp().getUserInfo().userid)) {//看自己是否是管理
            tv_guanli.setVisibility(View.VISIBLE);
            tv_jubao.setVisibility(View.GONE);
            contactv.setVisibility(View.GONE);
            tv_contact.setVisibility(View.GONE);
        } else {//如果都不是
            tv_guanli.setVisibility(View.GONE);
            tv_jubao.setVisibility(View.VISIBLE);
            contactv.setVisibility(View.GONE);
            tv_contact.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        // parentLL gets a listener but has no case in onClick, so taps on the card body are taken
        // and ignored instead of falling through to parentRL, where they would close the card.
        parentRL.setOnClickListener(this);
        parentLL.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        tv_follow.setOnClickListener(this);
        tv_atta.setOnClickListener(this);
        tv_gift.setOnClickListener(this);
        tv_contact.setOnClickListener(this);
        tv_private.setOnClickListener(this);
        tv_guanli.setOnClickListener(this);
        tv_jubao.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        iv_addtag.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close icon and the surrounding parentRL fall through to the same close handling.
            case R.id.iv_close:
            case R.id.parentRL: {
                if (listener != null) {
                    listener.onClose();
                }
            }
            break;
            case R.id.avatarView: {
                UserInfoActivity.startFrom(getActivity(), mUserId);
            }
            break;
            case R.id.tv_follow: {
                // A self-follow is refused before any data check; if the user info has not loaded
                // yet (mUserInfo null), a tap does nothing.
                if (App.getApp().getUserInfo().userid.equals(mUserId)) {
                    showToastShort(getResources().getString(R.string.User_txt_1));
                    return;
                }
                if (mUserInfo != null) {
                    if ("1".equals(mUserInfo.is_follow)) {//关注了
                        unfollowUser();
                    } else {//没有关注
                        // For anchors the follow is left to the listener: the flag is set to "1"
                        // and the label redrawn at once, with no request sent here. With no
                        // listener the tap does nothing. Unfollowing an anchor still goes through
                        // unfollowUser.
                        if (mIsAnchor) {
                            if (listener != null) {
                                mUserInfo.is_follow = "1";
                                showInfo();
                                listener.onFollow(mUserId);
                            }
                        } else {
                            followUser();
                        }

                    }
                }
            }
            break;
            case R.id.tv_atta: {//@他
                if (listener != null) {
                    if (mUserInfo != null) {
                        listener.onAtUser(mUserId, mUserInfo.nickname);
                    }
                }
            }
            break;
            case R.id.tv_gift: {
                if (listener != null) {
                    if (mUserInfo != null) {
                        listener.onGift(mUserId, mUserInfo.nickname);
                    }
                }
            }
            break;
            case R.id.tv_contact: {
                if (listener != null) {
                    if (mUserInfo != null) {
                        listener.onContact(mUserId, mUserInfo.haoma);
                    }
                }
            }
            break;
            case R.id.tv_private: {//私聊
                if (App.getApp().getUserInfo().userid.equals(mUserId)) {
                    showToastShort(getResources().getString(R.string.User_txt_2));
                    return;
                }
                if (listener != null) {
                    if (mUserInfo != null) {
                        listener.onPrivateChat(mUserId, mUserInfo.nickname);
                    }
                }
            }
            break;
            case R.id.tv_guanli: {
                if (listener != null) {
                    if (mUserInfo != null) {
                        // Passes the ban and no-play flags from the last successful load so the
                        // host can offer the matching actions.
                        listener.onManage(mUserId,isBan,isJinBo);
                    }
                }
            }
            break;
            case R.id.tv_jubao: {
                jubaoClick();
            }
            break;
            case R.id.iv_addtag: {
                if (listener != null) {
                    listener.onAddTag(mUserId);
                }
            }
            break;

        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops replies that arrive after destruction from reaching
        // onUserInfoGet.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void getUserInfo() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        // The room number is sent only when present, so a card opened without one asks for plain
        // user details.
        if (!TextUtils.isEmpty(mRoomNumber)) {
            param.addParam("roomnumber", mRoomNumber);
        }
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/users/detail/" + mUserId + "?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                if (isAdded()) showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String str) {
                try {
                    Gson g = new Gson();
                    User response = g.fromJson(str, User.class);
                    // An api_code other than "200" shows the server message, with User_tip_1 as
                    // the fallback passed to getApi_msg. Any exception in parsing or checking,
                    // such as a missing api_code making equals throw, lands in the catch below and
                    // shows the parse-error toast.
                    if (response.getApi_code().equals("200")) {

                        mUserInfo = response;
                        isBan = "2".equals(mUserInfo.black_level);
                        isJinBo = "1".equals(mUserInfo.is_no_play);
                        // State is set before posting so the subscriber sees the new values. Every
                        // registered subscriber to UserCardInfoData receives this event, not only
                        // this instance.
                        EventBus.getDefault().post(userCardInfoData);
                    } else {
                        if (isAdded()) showToastShort(response.getApi_msg(getResources().getString(R.string.User_tip_1)));
                    }
                } catch (Exception e) {
                    if (isAdded()) showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    /**
     * ThreadMode.MAIN runs this on the main thread whatever thread posted the event, so showInfo
     * can touch views safely from the network callbacks' posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoGet(UserCardInfoData data) {
        showInfo();
    }

    private void showInfo() {
        // Returns quietly until a successful load has filled mUserInfo.
        if (mUserInfo == null) {
            return;
        }
        boolean hasYing = false;
        ArrayList<YingXiang> yxlist = mUserInfo.yinxiang;

        // Treats a null list and an empty list the same; in either case the tags row keeps the
        // hidden state set in onInitViews.
        if (yxlist == null || yxlist.size() == 0) {
            hasYing = false;
        } else {
            hasYing = true;
        }

        // Tags and the add-tag icon apply only to anchors, and the add-tag icon is withheld when
        // viewing oneself. This code only turns them on and never hides them again.
        if (mIsAnchor) {
            if (hasYing) {
                bqview.setYingXiang(yxlist);
                tagsLL.setVisibility(View.VISIBLE);
            }
            if (!App.getApp().getUserInfo().userid.equals(mUserId)) {
                iv_addtag.setVisibility(View.VISIBLE);
            }
        }


        tv_cost.setText(mUserInfo.total_send_gift);

        avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(mUserId, mUserInfo.update_avatar_time));
        avatarView.setVipTime(mUserInfo.vip_util);
        infoView.setNickStyle(140, getResources().getColor(R.color.room_usercard_username));
        infoView.setNick(mUserInfo.nickname);
        infoView.setGender(mUserInfo.gender);
        infoView.setLevel(mUserInfo.rank_id);
        tv_haoma.setText(mUserInfo.haoma);
        // String.valueOf turns the numeric counts into text; setText with a bare number would be
        // read as a string resource id.
        tv_fannum.setText(String.valueOf(mUserInfo.fans_num));
        tv_favnum.setText(String.valueOf(mUserInfo.follow_num));
        // Falls back to a default place string when hometown_city is null or empty.
        tv_place.setText(TextUtils.isEmpty(mUserInfo.hometown_city) ? getResources().getString(R.string.Location_failure_default) : mUserInfo.hometown_city);
        tv_point.setText(NumberFormatter.formatCount(mUserInfo.ticket));
        // Any value other than "1", including null, shows the not-followed label.
        if ("1".equals(mUserInfo.is_follow)) {
            tv_follow.setText(yiguanzhu);
        } else {
            tv_follow.setText(guanzhu);
        }
    }

    private void followUser() {
        // Repeats the self check so no follow request is ever sent for one's own id.
        if (mUserId.equals(App.getApp().getUserInfo().userid)) {
            showToastShort(getResources().getString(R.string.User_txt_1));
            return;
        }
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/follow/" + mUserId + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                if (isAdded()) showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String str) {
                try {
                    Gson g = new Gson();
                    ResponseResult response = g.fromJson(str, ResponseResult.class);
                    // mUserInfo is read here without a null check; this path is reached only from
                    // a tap that already needed mUserInfo to be non-null.
                    if (response.getApi_code().equals("200")) {

                        // Only the local flag changes; the counts shown are not refetched, and the
                        // event makes showInfo redraw the button label.
                        mUserInfo.is_follow = "1";
                        EventBus.getDefault().post(userCardInfoData);
                    } else {
                        if (isAdded()) showToastShort(response.getApi_msg(getResources().getString(R.string.User_tip_1)));
                    }
                } catch (Exception e) {
                    if (isAdded()) showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    private void unfollowUser() {
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/unfollow/" + mUserId + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                if (isAdded()) showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String str) {
                try {
                    Gson g = new Gson();
                    ResponseResult response = g.fromJson(str, ResponseResult.class);
                    if (response.getApi_code().equals("200")) {

                        // After the local flag flips and the redraw is posted, anchors are also
                        // reported to the listener, so the host learns of an unfollow done by this
                        // request.
                        mUserInfo.is_follow = "0";
                        EventBus.getDefault().post(userCardInfoData);
                        if (mIsAnchor) {
                            if (listener != null) {
                                listener.onUnfollow(mUserId);
                            }
                        }
                    } else {
                        if (isAdded()) showToastShort(response.getApi_msg(getResources().getString(R.string.User_tip_1)));
                    }
                } catch (Exception e) {
                    if (isAdded()) showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    /**
     * Chooses between the two handlers from isJinBo as set by the last successful getUserInfo, so
     * it depends on that load having finished.
     */
    public void onJinBo() {
        if (isJinBo) {
            jieJinBo();
        } else {
            jinBo();
        }
    }

    // 暂无实现
    private void jieJinBo() {
    }

    // 暂无实现
    private void jinBo() {
    }

    /**
     * Reporting gives no confirmation step: one tap sends the request, and the only feedback is a
     * toast for success, server refusal or parse failure.
     */
    private void jubaoClick() {
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/report/person/" + mUserId + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                if (isAdded()) showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String str) {
                try {
                    Gson g = new Gson();
                    ResponseResult response = g.fromJson(str, ResponseResult.class);
                    if (response.getApi_code().equals("200")) {
                        if (isAdded()) showToastShort(getResources().getString(R.string.UserDetail_tip_5));
                    } else {
                        if (isAdded()) showToastShort(response.getApi_msg(getResources().getString(R.string.UserDetail_tip_1)));
                    }
                } catch (Exception e) {
                    if (isAdded()) showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    public void setListener(UserCardFragment.UserCardListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks the host implements for actions this fragment does not perform itself. Each
     * receives the target user id, and most also receive the nickname or haoma from the loaded
     * info.
     */
    public interface UserCardListener {
        void onClose();

        void onFollow(String userid);

        void onUnfollow(String userid);

        void onAtUser(String userid, String nickname);

        void onGift(String userid, String nickname);

        void onContact(String userid, String haoma);

        void onPrivateChat(String userid, String nickname);

        void onAddTag(String userid);

        void onManage(String userid, boolean isBan, boolean isJinBo);

    }
}
