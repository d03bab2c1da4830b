/*
 * Shows one post with its author, its text, either a grid of up to nine images or a video cover,
 * the first three likers and a paged list of comments, and lets the viewer like or unlike it, add
 * comments and delete their own. afterOnCreate starts four independent async requests. Each
 * callback updates shared fields (mDynamic, mLikers, mComments, likersListData) and then posts one
 * of three holder objects on EventBus, and the matching MAIN-thread subscriber redraws only that
 * section. Like, comment and delete results also post a NotifyDynamicEvent carrying the post id
 * and new count for other subscribers. The activity registers on EventBus before any request
 * starts and unregisters in onDestroy.
 */
package com.bratetix.onetwo.module.dynamic.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.module.dynamic.NotifyDynamicEvent;
import com.bratetix.onetwo.module.room.WatchLiveActivity;
import com.bratetix.onetwo.module.user.UserInfoActivity;
import com.bratetix.onetwo.pojo.IntResponse;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.dynamic.CommentItem;
import com.bratetix.onetwo.pojo.dynamic.CommentListResponse;
import com.bratetix.onetwo.pojo.dynamic.DynamicDetailResponse;
import com.bratetix.onetwo.pojo.dynamic.LikeItem;
import com.bratetix.onetwo.pojo.dynamic.LikeListResponse;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.widget.activity.largepic.LargePicActivity;
import com.bratetix.onetwo.widget.activity.largepic.PicItem;
import com.bratetix.onetwo.widget.dialog.ConfirmDialog;
import com.bratetix.onetwo.widget.view.AvatarView;
import com.bratetix.onetwo.widget.view.InfoView;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.pulllayout.PullLayout;
import lib.recyclerview.AutoMeasureLinearLayoutManager;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 动态详情页
 */
public class DynamicDetailActivity extends BaseActivity {

    private ImageView iv_back;

    private PullLayout pullView;

    private RelativeLayout userRL;
    private AvatarView avatarView;
    private InfoView infoView;
    private TextView tv_time;

    private MyRecyclerView rv_liker;
    private TextView tv_like_count;
    private ImageView iv_like;

    private MyRecyclerView rv_comments;

    private AvatarView avatarViewMin;

    private EditText et_comment;
    private TextView tv_publish;

    /**
     * picLL holds the text and image grid and picRL holds the video cover; showPic and showVideo
     * each make exactly one of them visible.
     */
    private LinearLayout picLL;
    private RelativeLayout picRL;
    private TextView tv_content;
    /**
     * The nine grid cells, used by position 0 to 8 both in onClick (as the LargePicActivity start
     * index) and in showPic's array.
     */
    private ImageView iv_img1;
    private ImageView iv_img2;
    private ImageView iv_img3;
    private ImageView iv_img4;
    private ImageView iv_img5;
    private ImageView iv_img6;
    private ImageView iv_img7;
    private ImageView iv_img8;
    private ImageView iv_img9;

    private TextView tv_num;
    private ImageView iv_video;
    private TextView tv_type;

    /**
     * Read from the "dynamicid" extra and appended to every request URL, so all requests target
     * the same post.
     */
    private String mDynamicId;

    /**
     * Stays null until queryDynamicDetail parses a response, which is why the video, user, like
     * and publish clicks check it first.
     */
    private DynamicDetailResponse mDynamic;// 当前

    /**
     * Built only for picture posts, pairing each large image with the thumbnail at the same index;
     * it is handed whole to LargePicActivity together with the tapped index.
     */
    private ArrayList<PicItem> mImgs;

    private ArrayList<CommentItem> mComments;
    private ArrayList<LikeItem> mLikers;

    private LikerAdapter mLikerAdapter;
    private CommentAdapter mCommentAdapter;
    /**
     * Caches one click listener per comment id so rebinding a row reuses the same listener; it is
     * created lazily and cleared whenever the comment list is replaced.
     */
    private HashMap<String, CommentClickListener> mCommentListeners;

    /**
     * Pixel height given to each image cell, computed once in afterOnCreate from the screen width.
     */
    private int itemPicSize;

    /**
     * Zero-based page index sent as "page"; together with pageNum it decides both the next page to
     * load and whether load-more stays enabled.
     */
    private int pageNo = 0;
    private int pageNum = 15;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    /**
     * Read by the comment callback: any mode other than MODE_LOADMORE replaces the list, and
     * MODE_LOADMORE appends to it.
     */
    private int currentMode = MODE_REFRESH;

    /**
     * These holder objects are posted as EventBus events; their type picks the subscriber.
     * likersListData also keeps the like state (isLike) and count (like_num) that
     * onLikerListChange draws and the like handlers change.
     */
    private DynamicDetailData dynamicDetailData = new DynamicDetailData();// 控制公共部分和图像视频部分显示
    private LikersListData likersListData = new LikersListData();// 控制点赞人列表的显示
    private CommentListData commentListData = new CommentListData();// 控制评论人列表的显示

    private ConfirmDialog mDeleteConfirm;
    /**
     * The comment the user tapped last; the delete dialog's confirm listener reads it when confirm
     * is pressed, not when the dialog is built.
     */
    private CommentItem mOperateComment;

    /**
     * Reuses a caller's intent so any extras it already carries (such as "dynamicid") survive;
     * setClass only retargets it at this activity.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, DynamicDetailActivity.class);
        } else {
            intent.setClass(context, DynamicDetailActivity.class);
        }
        context.startActivity(intent);
    }

    public static void startFrom(Context context, String dynamicId) {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("dynamicid", dynamicId);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dynamicdetail);
    }

    @Override
    protected void onGetIntent(Intent it) {
        super.onGetIntent(it);
        // Missing extra gives null here, and every request URL is then built from that value.
        mDynamicId = it.getStringExtra("dynamicid");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so the subscriber exists before any request started
        // during creation can post its result.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle bundle) {
        DisplayMetrics displayMetrics = DisplayUtil.getDisplayMetrics(this);
        // Three cells per row minus 30dp of total spacing; for a 1080px wide screen at 3x density,
        // (1080 - 90) / 3 = 330px per cell.
        itemPicSize = (displayMetrics.widthPixels - DisplayUtil.dpToPx(30.0F, this)) / 3;

        // The adapters and their lists must exist before the requests, because the callbacks write
        // straight into mLikers and mComments.
        initLikersList();
        initCommentsList();
        // The progress indicator is dismissed only in onDynamicDataChange; every failure path of
        // queryDynamicDetail finishes the activity instead.
        showProgress();
        queryDynamicDetail();
        checkIsLike();
        getLikers();
        getComments();
    }

    @Override
    protected void onFindView(Bundle bundle) {

        iv_back = (ImageView) findViewById(R.id.iv_back);

        pullView = (PullLayout) findViewById(R.id.pullView);

        userRL = (RelativeLayout) findViewById(R.id.userRL);
        avatarView = (AvatarView) findViewById(R.id.avatarView);
        infoView = (InfoView) findViewById(R.id.infoView);
        tv_time = (TextView) findViewById(R.id.tv_time);

        rv_liker = (MyRecyclerView) findViewById(R.id.rv_liker);
        tv_like_count = (TextView) findViewById(R.id.tv_like_count);
        iv_like = (ImageView) findViewById(R.id.iv_like);

        rv_comments = (MyRecyclerView) findViewById(R.id.rv_comments);

        avatarViewMin = (AvatarView) findViewById(R.id.avatarViewMin);
        et_comment = (EditText) findViewById(R.id.et_comment);
        tv_publish = (TextView) findViewById(R.id.tv_publish);

        picLL = (LinearLayout) findViewById(R.id.picLL);
        picRL = (RelativeLayout) findViewById(R.id.picRL);
        tv_content = (TextView) findViewById(R.id.tv_content);

        iv_img1 = (ImageView) findViewById(R.id.iv_img1);
        iv_img2 = (ImageView) findViewById(R.id.iv_img2);
        iv_img3 = (ImageView) findViewById(R.id.iv_img3);
        iv_img4 = (ImageView) findViewById(R.id.iv_img4);
        iv_img5 = (ImageView) findViewById(R.id.iv_img5);
        iv_img6 = (ImageView) findViewById(R.id.iv_img6);
        iv_img7 = (ImageView) findViewById(R.id.iv_img7);
        iv_img8 = (ImageView) findViewById(R.id.iv_img8);
        iv_img9 = (ImageView) findViewById(R.id.iv_img9);

        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_type = (TextView) findViewById(R.id.tv_type);
        iv_video = (ImageView) findViewById(R.id.iv_video);
    }

    @Override
    protected void onSetListener(Bundle bundle) {
        super.onSetListener(bundle);

        iv_back.setOnClickListener(this);
        iv_video.setOnClickListener(this);
        userRL.setOnClickListener(this);

        iv_img1.setOnClickListener(this);
        iv_img2.setOnClickListener(this);
        iv_img3.setOnClickListener(this);
        iv_img4.setOnClickListener(this);
        iv_img5.setOnClickListener(this);
        iv_img6.setOnClickListener(this);
        iv_img7.setOnClickListener(this);
        iv_img8.setOnClickListener(this);
        iv_img9.setOnClickListener(this);

        iv_like.setOnClickListener(this);

        tv_publish.setOnClickListener(this);

        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullLayout) {
                // A pull-down refresh reloads the like state, likers and the first comment page,
                // but not the post detail itself.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                checkIsLike();
                getLikers();
                getComments();
            }

            @Override
            public void onLoadMore(PullLayout pullLayout) {
                // The next page is derived from how many comments are held: 30 comments with
                // pageNum 15 gives pageNo 2, the third zero-based page.
                pageNo = mComments.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getComments();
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
            case R.id.iv_video:
                // The video extras take the post's vod_id and the author's haoma;
                // WatchLiveActivity reads them under these keys.
                if (mDynamic != null) {
                    Intent intent = new Intent();
                    intent.putExtra("mode2", 2);
                    intent.putExtra("pwdentry", true);
                    intent.putExtra("videopath", mDynamic.vod_id);
                    intent.putExtra("roomnumber", mDynamic.user.haoma);
                    WatchLiveActivity.startFrom(this, intent);
                }
                break;
            case R.id.userRL:
                if (mDynamic != null) {
                    UserInfoActivity.startFrom(this, mDynamic.user.userid);
                }
                break;
            case R.id.iv_img1:
                LargePicActivity.startFrom(this, 0, mImgs);
                break;
            case R.id.iv_img2:
                LargePicActivity.startFrom(this, 1, mImgs);
                break;
            case R.id.iv_img3:
                LargePicActivity.startFrom(this, 2, mImgs);
                break;
            case R.id.iv_img4:
                LargePicActivity.startFrom(this, 3, mImgs);
                break;
            case R.id.iv_img5:
                LargePicActivity.startFrom(this, 4, mImgs);
                break;
            case R.id.iv_img6:
                LargePicActivity.startFrom(this, 5, mImgs);
                break;
            case R.id.iv_img7:
                LargePicActivity.startFrom(this, 6, mImgs);
                break;
            case R.id.iv_img8:
                LargePicActivity.startFrom(this, 7, mImgs);
                break;
            case R.id.iv_img9:
                LargePicActivity.startFrom(this, 8, mImgs);
                break;
            case R.id.iv_like:
                if (mDynamic != null) {
                    // The button stays disabled until onLikerListChange re-enables it, so repeated
                    // taps cannot send overlapping requests; isLike picks unstar or star.
                    iv_like.setEnabled(false);
                    if (likersListData.isLike) {
                        cancelLikeDynamic();
                    } else {
                        likeDynamic();
                    }
                }
                break;
            case R.id.tv_publish:
                if (mDynamic != null) {
                    addComment();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Dropping the cached listeners and releasing the dialog lets them stop holding comment
        // items and the activity.
        clearCommentListeners();
        if (mDeleteConfirm != null) {
            mDeleteConfirm.release();
        }
        super.onDestroy();
    }

    private void initCommentsList() {
        mComments = new ArrayList<>();
        mCommentAdapter = new CommentAdapter(this, mComments);
        // Comments use a vertical AutoMeasureLinearLayoutManager, while likers in initLikersList
        // use a horizontal one for the avatar row.
        rv_comments.setLayoutManager(new AutoMeasureLinearLayoutManager(this));
        rv_comments.setAdapter(mCommentAdapter);
    }

    private void initLikersList() {
        mLikers = new ArrayList<>();
        mLikerAdapter = new LikerAdapter(this, mLikers);
        rv_liker.setLayoutManager(new AutoMeasureLinearLayoutManager(this, AutoMeasureLinearLayoutManager.HORIZONTAL, false));
        rv_liker.setAdapter(mLikerAdapter);
    }

    private void queryDynamicDetail() {
        String url = ApiUrls.mainHostResolved + "w11/post/detail/" + mDynamicId + "?";
        HttpClient.getInstance().getAsync(url, (RequestParam) null, new HttpCallback() {

            @Override
            public void onFailure(Throwable t) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                finish();
            }

            @Override
            public void onSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    // mDynamic is assigned before the code check, so a non-200 response still
                    // leaves it set while the activity finishes.
                    mDynamic = gson.fromJson(t, DynamicDetailResponse.class);
                    if (mDynamic.getApi_code().equals("200")) {
                        if (mDynamic.isPic()) {
                            ArrayList<String> imgs = mDynamic.imgs;
                            mImgs = new ArrayList<>();
                            // Thumbnails are matched by index. If imgs_thumb is shorter than imgs,
                            // the lookup throws, and the catch below shows the parse-error toast
                            // and finishes.
                            if (imgs != null && imgs.size() != 0) {
                                for (int i = 0; i < imgs.size(); i++) {
                                    PicItem picItem = new PicItem();
                                    picItem.large = imgs.get(i);
                                    picItem.thum = mDynamic.getImgs_thumb().get(i);
                                    mImgs.add(picItem);
                                }
                            }
                        }
                        // Posting moves the UI work to onDynamicDataChange on the main thread,
                        // whatever thread this callback runs on.
                        EventBus.getDefault().post(dynamicDetailData);
                    } else {
                        showToastShort(mDynamic.getApi_msg(getResources().getString(R.string.Dynamic_tip_5)));
                        finish();
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                    finish();
                }
            }
        });
    }

    private void checkIsLike() {
        String url = ApiUrls.mainHostResolved + "w11/post/isstar/" + mDynamicId + "?";
        HttpClient.getInstance().getAsync(url, (RequestParam) null, new HttpCallback() {


            @Override
            public void onFailure(Throwable t) {
                //无需处理
            }

            @Override
            public void onSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    IntResponse response = gson.fromJson(t, IntResponse.class);
                    if (response.getApi_code().equals("200")) {
                        // Only a data value of 1 counts as liked; any other number marks the post
                        // not liked.
                        if (response.data == 1) {
                            likersListData.isLike = true;
                        } else {
                            likersListData.isLike = false;
                        }
                    }
                } catch (Exception e) {
                }
                // Posted even after a parse failure or non-200 code, so the like button is
                // re-enabled and redrawn with the state it already had.
                EventBus.getDefault().post(likersListData);
            }
        });

    }

    private void getLikers() {
        HttpClient.ActionParam actionParam = new HttpClient.ActionParam();
        // Only the first three likers are asked for, and the loop below caps the list at three
        // again in case more arrive.
        actionParam.addParam("page", "0");
        actionParam.addParam("num", "3");
        String url = ApiUrls.mainHostResolved + "w11/post/likelist/" + mDynamicId + "?";
        HttpClient.getInstance().getAsync(url, actionParam, new HttpCallback() {

            @Override
            public void onFailure(Throwable t) {
                // A failed request still posts, so onLikerListChange re-enables the like button
                // with the old data.
                EventBus.getDefault().post(likersListData);
            }

            @Override
            public void onSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    LikeListResponse response = gson.fromJson(t, LikeListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        // like_num is kept as text; the like handlers parse it, add or subtract
                        // one, and store the text again.
                        likersListData.like_num = response.number;
                        // The old avatars are cleared only on a 200 response, so a failed refresh
                        // keeps what was shown.
                        mLikers.clear();
                        ArrayList<LikeItem> likers = response.likepeople;
                        if (likers != null && likers.size() != 0) {
                            int length = likers.size();
                            if (length >= 3) {
                                length = 3;
                            }
                            for (int i = 0; i < length; i++) {
                                mLikers.add(likers.get(i));
                            }
                        }
                    }

                } catch (Exception e) {
                }
                EventBus.getDefault().post(likersListData);
            }
        });
    }

    private void getComments() {
        HttpClient.ActionParam actionParam = new HttpClient.ActionParam();
        actionParam.addParam("page", String.valueOf(pageNo));
        actionParam.addParam("num", String.valueOf(pageNum));
        String url = ApiUrls.mainHostResolved + "w11/comment/list/post/" + mDynamicId + "?";
        HttpClient.getInstance().getAsync(url, actionParam, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                // On failure the list is unchanged and load-more is judged from its current size,
                // by the same rule as on success.
                if ((mComments.size() % pageNum == 0) && (mComments.size() != 0)) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }

                EventBus.getDefault().post(commentListData);
            }

            @Override
            public void onSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    CommentListResponse response = gson.fromJson(t, CommentListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<CommentItem> comments = response.data;
                        // Refresh also empties the listener cache, so rows bound later get
                        // listeners built from the new items rather than from stale ones.
                        if (currentMode != MODE_LOADMORE) {
                            mComments.clear();
                            clearCommentListeners();
                        }
                        if (comments != null && comments.size() != 0) {
                            mComments.addAll(comments);
                        }

                    }

                } catch (Exception e) {
                }
                // Load-more is allowed only when the list holds a non-zero whole number of pages:
                // 15 or 30 enables it, while 17 (a short last page) and 0 disable it.
                if ((mComments.size() % pageNum == 0) && (mComments.size() != 0)) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }

                // Posted on every outcome so onCommentListChange always stops the refresh and
                // load-more indicators.
                EventBus.getDefault().post(commentListData);


            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicDataChange(DynamicDetailData data) {
        dismissProgress();
        showCommon();
        // Depends on mDynamic having been assigned before queryDynamicDetail posted this event.
        if (mDynamic.isVideo()) {
            showVideo();
        } else {
            showPic();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikerListChange(LikersListData data) {
        mLikerAdapter.notifyDataSetChanged();
        iv_like.setEnabled(true);
        // like_num is a String, so setText shows the count text itself.
        tv_like_count.setText(likersListData.like_num);
        if (likersListData.isLike) {
            iv_like.setImageResource(R.drawable.like_on);
        } else {
            iv_like.setImageResource(R.drawable.like_no);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentListChange(CommentListData data) {
        // Both are finished because the same event ends either a pull-down refresh or a load-more.
        pullView.finishRefresh();
        pullView.finishLoadMore();
        mCommentAdapter.notifyDataSetChanged();

    }

    private void showCommon() {
        UserInfo userInfo = App.getApp().getUserInfo();
        // The small avatar next to the comment box shows the logged-in user from App, not the
        // post's author.
        avatarViewMin.setAvatarUrl(ApiUrls.getAvatarUrl(userInfo.userid, userInfo.update_avatar_time));
        avatarViewMin.setVipTime(userInfo.vip_util);

        User user = mDynamic.user;
        avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(user.userid, user.update_avatar_time));
        avatarView.setVipTime(user.vip_util);

        infoView.setNickStyle(140, getResources().getColor(R.color.item_dynamic_name_txt));
        infoView.setNick(user.nickname);

        infoView.setGender(user.gender);
        infoView.setLevel(user.rank_id);

        // created_at is in seconds and DateUtil.format takes milliseconds, hence the
        // multiplication by 1000.
        long time = mDynamic.created_at * 1000L;
        tv_time.setText(DateUtil.formatTime(time, "yyyy-MM-dd HH:mm:ss"));

    }


    private void showPic() {
        picLL.setVisibility(View.VISIBLE);
        picRL.setVisibility(View.GONE);
        tv_content.setText(mDynamic.content);
        ArrayList<String> imgs = mDynamic.imgs;
        int imgSize = 0;
        // A null or empty image list leaves imgSize at 0, so the first loop does nothing and only
        // the padding loop runs.
        if (imgs != null && imgs.size() != 0) {
            imgSize = imgs.size();
        }

        ImageView[] iv_picitems = new ImageView[]{iv_img1, iv_img2, iv_img3, iv_img4, iv_img5, iv_img6, iv_img7, iv_img8, iv_img9};

        int i = 0;
        // The grid has nine cells, so imgSize indexes at most iv_img1 through iv_img9.
        for (; i < imgSize; i++) {
            ImageLoader.loadOriginal(this, iv_picitems[i], imgs.get(i));
            iv_picitems[i].setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = iv_picitems[i].getLayoutParams();
            layoutParams.height = itemPicSize;
        }

        for (; i < 9; i++) {

            // Cells that fill out a partly used row become INVISIBLE to keep the row spacing, and
            // the rest become GONE. With 2 images, cell 2 is invisible and 3 to 8 are gone; with
            // 4, cells 4 and 5 are invisible; with exactly 3, all later cells are gone; with 0,
            // cells 0 to 2 are invisible.
            if ((imgSize < 3) && (i < 3)
                    || (imgSize < 6) && (imgSize > 3) && (i < 6)
                    || (imgSize < 9) && (imgSize > 6) && (i < 9)) {
                iv_picitems[i].setVisibility(View.INVISIBLE);
            } else {
                iv_picitems[i].setVisibility(View.GONE);
            }
            // onSetListener gave all nine cells a listener, and unused cells lose it here so a tap
            // cannot open LargePicActivity at an index past the end of mImgs.
            iv_picitems[i].setOnClickListener(null);
        }

    }

    private void showVideo() {
        picLL.setVisibility(View.GONE);
        picRL.setVisibility(View.VISIBLE);
        User user = mDynamic.user;
        // The cover comes from the author's live_banner rather than from the post's video.
        ImageLoader.loadResized((Object) this, iv_video, 310, 250, ApiUrls.getImageUrl(user.live_banner));
        tv_num.setText(mDynamic.view_num);
        // Only uploaded videos show the post's text; otherwise the text view is hidden and tv_type
        // shows the other label.
        if (mDynamic.isUpLoad()) {
            tv_type.setText(getResources().getString(R.string.Dynamic_txt_1));
            tv_content.setText(mDynamic.content);
            tv_content.setVisibility(View.VISIBLE);
        } else {
            tv_type.setText(getResources().getString(R.string.Dynamic_txt_2));
            tv_content.setVisibility(View.GONE);
        }
    }

    private void addComment() {
        String content = et_comment.getText().toString();
        // Empty input is rejected locally with a toast and no request is sent.
        if (TextUtils.isEmpty(content)) {
            showToastShort(getResources().getString(R.string.Dynamic_txt_8));
            return;
        }
        hideSoftInput(et_comment);

        HttpClient.ActionParam actionParam = new HttpClient.ActionParam();
        actionParam.addParam("content", content);
        String url = ApiUrls.mainHostResolved + "w11/comment/add/post/" + mDynamicId + "?";
        HttpClient.getInstance().getAsync(url, actionParam, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    CommentListResponse response = gson.fromJson(t, CommentListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        // A successful add returns a comment list that replaces mComments and
                        // resets pageNo, much like a refresh.
                        pageNo = 0;
                        ArrayList<CommentItem> comments = response.data;
                        mComments.clear();
                        clearCommentListeners();
                        if (comments != null && comments.size() != 0) {
                            mComments.addAll(comments);
                        }
                        EventBus.getDefault().post(commentListData);
                        // 通知动态列表改变数据
                        NotifyDynamicEvent event = new NotifyDynamicEvent();
                        // The new count is the post's comment_num plus one, for example "10"
                        // becomes "11"; a non-numeric value throws and lands in the parse-error
                        // catch.
                        mDynamic.comment_num = String.valueOf(Integer.valueOf(mDynamic.comment_num) + 1);
                        event.comment_num = mDynamic.comment_num;
                        event.dynamicId = mDynamicId;
                        EventBus.getDefault().post(event);
                    } else {
                        showToastShort(response.getApi_msg(getResources().getString(R.string.Dynamic_tip_5)));
                    }

                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));

                }

            }
        });

        // The field is cleared as soon as the request is issued, without waiting for the result;
        // the text was already captured in content.
        et_comment.setText("");
        et_comment.requestFocus();
    }

    private void showDeleteConfirm() {
        // The dialog is built once and reused; its listener deletes whichever comment
        // mOperateComment holds when confirm is pressed.
        if (mDeleteConfirm == null) {
            mDeleteConfirm = new ConfirmDialog(this);
            mDeleteConfirm.setMessage(getResources().getString(R.string.Dynamic_tip_6));
            mDeleteConfirm.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    deleteComment(mOperateComment);
                }
            });
        }
        mDeleteConfirm.show();
    }

    private void deleteComment(final CommentItem item) {
        // The comment's own id, not the post id, selects what is deleted.
        String url = ApiUrls.mainHostResolved + "w11/comment/delete/" + item.id + "?";
        HttpClient.getInstance().getAsync(url, (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    ResponseResult responseResult = gson.fromJson(t, ResponseResult.class);
                    if (responseResult.getApi_code().equals("200")) {
                        // Load-more is turned off because the list is now one short of a whole
                        // page, and a page index computed from its size would point at the wrong
                        // page.
                        pullView.setCanPullFoot(false);
                        // Only the local list changes; no fresh list is fetched after a delete.
                        mComments.remove(item);
                        EventBus.getDefault().post(commentListData);
                        // 通知动态列表改变数据
                        NotifyDynamicEvent event = new NotifyDynamicEvent();
                        // Reports the post's comment_num minus one, so "10" becomes "9".
                        mDynamic.comment_num = String.valueOf(Integer.valueOf(mDynamic.comment_num) - 1);
                        event.comment_num = mDynamic.comment_num;
                        event.dynamicId = mDynamicId;
                        EventBus.getDefault().post(event);
                    } else {
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.Dynamic_tip_5)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });

    }

    private void likeDynamic() {
        String url = ApiUrls.mainHostResolved + "w11/post/star/" + mDynamicId + "?";
        HttpClient.getInstance().getAsync(url, (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                EventBus.getDefault().post(likersListData);
            }

            @Override
            public void onSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    ResponseResult responseResult = gson.fromJson(t, ResponseResult.class);
                    if (responseResult.getApi_code().equals("200")) {
                        // The count text is parsed, incremented and stored back, so "5" becomes
                        // "6", and isLike flips so the next tap sends unstar.
                        likersListData.like_num = String.valueOf(Integer.valueOf(likersListData.like_num) + 1);
                        likersListData.isLike = true;

                        // 通知动态列表改变数据
                        NotifyDynamicEvent event = new NotifyDynamicEvent();
                        event.dynamicId = mDynamicId;
                        event.like_num = likersListData.like_num;
                        EventBus.getDefault().post(event);

                        // Reloading the likers adds the viewer's avatar and posts likersListData,
                        // which redraws the icon and count and re-enables the button.
                        getLikers();
                    } else {
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.Dynamic_tip_5)));
                        EventBus.getDefault().post(likersListData);
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                    EventBus.getDefault().post(likersListData);
                }
            }
        });
    }

    private void cancelLikeDynamic() {
        String url = ApiUrls.mainHostResolved + "w11/post/unstar/" + mDynamicId + "?";
        HttpClient.getInstance().getAsync(url, (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                EventBus.getDefault().post(likersListData);
            }

            @Override
            public void onSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    ResponseResult responseResult = gson.fromJson(t, ResponseResult.class);
                    if (responseResult.getApi_code().equals("200")) {

                        // Mirror of likeDynamic: the count goes down by one, so "6" becomes "5",
                        // and getLikers below redraws and re-enables the button.
                        likersListData.like_num = String.valueOf(Integer.valueOf(likersListData.like_num) - 1);
                        likersListData.isLike = false;

                        // 通知动态列表改变数据
                        NotifyDynamicEvent event = new NotifyDynamicEvent();
                        event.dynamicId = mDynamicId;
                        event.like_num = likersListData.like_num;
                        EventBus.getDefault().post(event);

                        getLikers();
                    } else {
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.Dynamic_tip_5)));
                        EventBus.getDefault().post(likersListData);
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                    EventBus.getDefault().post(likersListData);
                }
            }
        });
    }


    /**
     * Binds the liker avatar row from mLikers, which getLikers fills in place before
     * notifyDataSetChanged.
     */
    private class LikerAdapter extends BaseAdapter {

        public LikerAdapter(Context context, ArrayList<LikeItem> data) {
            super(context, data);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_likers, parent, false);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View contentView, int viewType) {
            return newLikerViewHolder(parent, contentView, viewType);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindLiker((LikerViewHolder) holder, position);
        }

        protected LikerViewHolder newLikerViewHolder(ViewGroup parent, View contentView, int viewType) {
            return new LikerViewHolder(contentView);
        }

        /**
         * Each row shows only the liker's avatar and VIP state; the row has no click action.
         */
        protected void bindLiker(LikerViewHolder vh, int position) {
            LikeItem item = (LikeItem) getItem(position);
            User user = item.user;
            vh.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(user.userid, user.update_avatar_time));
            vh.avatarView.setVipTime(user.vip_util);
        }
    }

    private class LikerViewHolder extends RecyclerView.ViewHolder {

        public AvatarView avatarView;

        public LikerViewHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatarView);
        }
    }

    /**
     * Binds the comment rows from mComments, which this activity changes in place and then
     * announces with notifyDataSetChanged.
     */
    private class CommentAdapter extends BaseAdapter {

        public CommentAdapter(Context context, ArrayList<CommentItem> data) {
            super(context, data);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_comment, parent, false);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View contentView, int viewType) {
            return newCommentViewHolder(parent, contentView, viewType);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindComment((CommentViewHolder) holder, position);
        }

        protected CommentViewHolder newCommentViewHolder(ViewGroup parent, View contentView, int viewType) {

            return new CommentViewHolder(contentView);
        }

        /**
         * Like showCommon, created_at is in seconds and is scaled to milliseconds for DateUtil.
         */
        protected void bindComment(CommentViewHolder vh, int position) {
            CommentItem commentItem = (CommentItem) getItem(position);
            User user = commentItem.user;
            vh.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(user.userid, user.update_avatar_time));
            vh.avatarView.setVipTime(user.vip_util);
            vh.infoView.setNickStyle(140, DynamicDetailActivity.this.getResources().getColor(R.color.item_dynamic_name_txt));
            vh.infoView.setNick(user.nickname);
            vh.infoView.setGender(user.gender);
            vh.infoView.setLevel(user.rank_id);
            long time = commentItem.created_at * 1000L;

            vh.tvTime.setText(DateUtil.formatTime(time, "yyyy-MM-dd HH:mm:ss"));
            vh.tvComment.setText(String.valueOf(commentItem.content));
            // The listener comes from the per-id cache, so a recycled holder gets the listener for
            // the comment it now shows.
            vh.itemView.setOnClickListener(addCommentListner(commentItem.id, commentItem));
        }

    }

    /**
     * Returns the cached listener for key or creates one from item; a repeated id reuses the first
     * item stored until clearCommentListeners runs.
     */
    private CommentClickListener addCommentListner(String key, CommentItem item) {
        if (mCommentListeners == null) {
            mCommentListeners = new HashMap<>();
        }
        CommentClickListener listener = mCommentListeners.get(key);
        if (listener == null) {
            listener = new CommentClickListener(item);
            mCommentListeners.put(key, listener);
        }
        return listener;
    }

    private void clearCommentListeners() {
        if (mCommentListeners != null) {
            mCommentListeners.clear();
        }
    }

    /**
     * Holds the comment and its author for the row it was created for.
     */
    private class CommentClickListener implements View.OnClickListener {
        private CommentItem commentItem;
        private User user;

        public CommentClickListener(CommentItem commentItem) {
            this.commentItem = commentItem;
            this.user = commentItem.user;
        }

        @Override
        public void onClick(View v) {
            // Tapping your own comment asks to delete it, and tapping anyone else's opens that
            // user's profile.
            if (App.getApp().getUserInfo().userid.equals(user.userid)) {
                mOperateComment = commentItem;
                showDeleteConfirm();
            } else {
                UserInfoActivity.startFrom(DynamicDetailActivity.this, user.userid);
            }
        }
    }

    /**
     * Looks up the row's four views once, when the holder is created, so binding only sets their
     * content.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder {

        public AvatarView avatarView;
        public InfoView infoView;
        public TextView tvComment;
        public TextView tvTime;

        public CommentViewHolder(View itemView) {
            super(itemView);
            infoView = (InfoView) itemView.findViewById(R.id.infoView);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatarView);
            tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

}
