/*
 * Runs a personal verification screen. The user enters QQ or WeChat, a mobile number, an SMS code
 * and an optional email, picks at most two tags, and submits them to w11/beibeiVerify.
 * afterOnCreate builds the horizontal tag list and fetches the tags. The fetch callback fills
 * mTags and passes tagListData to EventBus.getDefault().d, and the main-thread subscriber onTagsChange then
 * refreshes the adapter. sendCode posts the mobile number, and timeStart then counts down on a
 * pooled thread, handing timeData the same way to onTimeChange, which relabels the send button. A
 * successful submit reloads the user profile through getUserInfo, which closes the screen whatever
 * that reply is.
 */
package com.bratetix.onetwo.module.identity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.login.SendCodeTimeData;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.common.TagItem;
import com.bratetix.onetwo.pojo.common.TagResponse;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.recyclerview.LinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人认证
 */
public class PIdentityActivity extends BaseActivity implements TextWatcher {

    private ImageView iv_back;
    private EditText et_qq;
    private EditText et_mobile;
    private EditText et_code;
    private EditText et_wx;
    private EditText et_email;
    private TextView tv_sendcode;
    private TextView tv_submit;
    private MyRecyclerView rv_tags;

    private TagsAdapter mTagsAdapter;
    /**
     * Holds no data. The same instance is handed on after every tag fetch, success or failure, as
     * the signal that mTags may have changed.
     */
    private TagListData tagListData = new TagListData();
    /**
     * Created lazily by timeStart on the first successful code request. Every later countdown is
     * submitted to this same pool.
     */
    private ExecutorService mExecutorService;
    /**
     * Shared with the countdown thread, which creates it lazily and rewrites its time string every
     * second before handing it on.
     */
    private SendCodeTimeData timeData;
    /**
     * Seconds left in the countdown. The countdown thread decrements it down to -1 and then resets
     * it to 60, so the next request starts fresh.
     */
    private int delayTime = 60;
    /**
     * Blocks repeat code requests. sendCode clears it when a request starts. It is set again on
     * any failure, when onTimeChange receives "0", and when the countdown thread finishes.
     */
    private boolean sendcodeEnable = true;
    /**
     * One click listener per tag id. addTagClick fills it lazily so rebinding reuses listeners,
     * and onDestroy empties it.
     */
    private HashMap<String, TagClickListener> itemTagListeners;

    private ArrayList<TagItem> mTags;
    /**
     * Ids of the chosen tags in click order, never more than two. submit sends them as indexed
     * tags keys.
     */
    private ArrayList<String> mSelectedTagIds;

    private int tagOnColor;
    private int tagNoColor;


    /**
     * A caller's intent is kept and only retargeted to this class, so any extras it carries reach
     * this screen. Without one, a plain intent is built.
     */
    public static void startFrom(Context context, Intent wrapIntent) {
        if (wrapIntent == null) {
            wrapIntent = new Intent(context, PIdentityActivity.class);
        } else {
            wrapIntent.setClass(context, PIdentityActivity.class);
        }
        context.startActivity(wrapIntent);

    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pidentity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Order matters: initTagsList must create mTags and the adapter before queryTags' callback
        // clears and refills that list. The progress shown here is dismissed in onTagsChange,
        // which runs on both fetch outcomes.
        initTagsList();
        showProgress();
        queryTags();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_qq = (EditText) findViewById(R.id.et_qq);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_code = (EditText) findViewById(R.id.et_code);
        et_wx = (EditText) findViewById(R.id.et_wx);
        et_email = (EditText) findViewById(R.id.et_email);
        tv_sendcode = (TextView) findViewById(R.id.tv_sendcode);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        rv_tags = (MyRecyclerView) findViewById(R.id.rv_tags);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_sendcode.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        // Email edits also rerun checkSubmit, although email is not part of the enabling
        // condition.
        et_code.addTextChangedListener(this);
        et_qq.addTextChangedListener(this);
        et_wx.addTextChangedListener(this);
        et_mobile.addTextChangedListener(this);
        et_email.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sendcode:
                sendCode();
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        checkSubmit();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Drops the cached per-tag listeners before the base teardown runs.
        clearTagListener();
        super.onDestroy();
    }

    private void initTagsList() {
        tagOnColor = getResources().getColor(R.color.piden_tag_txt_on);
        tagNoColor = getResources().getColor(R.color.piden_tag_txt_no);
        mTags = new ArrayList<>();
        mSelectedTagIds = new ArrayList<>();
        mTagsAdapter = new TagsAdapter(this, mTags);
        // 0: horizontal orientation
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, 0, false);
        rv_tags.setLayoutManager(layoutManager);
        rv_tags.setAdapter(mTagsAdapter);
    }

    private void checkSubmit() {
        // Starts disabled and is enabled only when the full condition holds. Example: QQ empty,
        // WeChat "abc", and mobile and code filled gives enabled; clearing the code disables it
        // again.
        tv_submit.setEnabled(false);
        if ((!TextUtils.isEmpty(et_qq.getText().toString()) || !TextUtils.isEmpty(et_wx.getText().toString()))
                && !TextUtils.isEmpty(et_mobile.getText().toString())
                && !TextUtils.isEmpty(et_code.getText().toString())) {
            tv_submit.setEnabled(true);
        }
    }

    /**
     * 拉取标签列表
     */
    private void queryTags() {
        // Sends no query parameters. On failure, tagListData is still handed on so the progress
        // dialog does not stay up.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/post/cate?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                EventBus.getDefault().post(tagListData);
            }

            @Override
            public void onSuccess(String t) {
                try {
                    TagResponse result = new Gson().fromJson(t, TagResponse.class);
                    // A non-200 reply leaves mTags untouched. With 200, the old list is cleared
                    // and a null or empty data field leaves it empty. Parse errors are swallowed
                    // before the list is touched, and tagListData is handed on in every case.
                    if (result.getApi_code().equals("200")) {
                        mTags.clear();
                        if (result.data == null || result.data.size() == 0) {
                        } else {
                            mTags.addAll(result.data);
                        }
                    }
                } catch (Exception e) {
                }
                EventBus.getDefault().post(tagListData);
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        // Returns silently while a request is in flight or a countdown is running.
        if (!sendcodeEnable) {
            return;
        }
        String mobile = et_mobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastShort(getResources().getString(R.string.Iden_tip_4));
            return;
        }
        // Cleared before the request so a double tap sends only one code. Every failure path below
        // restores it.
        sendcodeEnable = false;
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("mobile", mobile);
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/users/code?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                sendcodeEnable = true;
            }

            @Override
            public void onSuccess(String t) {
                try {
                    ResponseResult result = new Gson().fromJson(t, ResponseResult.class);
                    if (result.getApi_code().equals("200")) {// 制定200为正常返回
                        showToastShort(result.getApi_msg(getResources().getString(R.string.Iden_tip_2)));
                        // The flag stays false here. It comes back only when the countdown reaches
                        // zero.
                        timeStart();
                    } else {
                        showToastShort(result.getApi_msg(getResources().getString(R.string.Iden_tip_3)));
                        sendcodeEnable = true;
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                    sendcodeEnable = true;
                }
            }
        });
    }

    /**
     * 倒计时开始
     */
    private void timeStart() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        // Each tick sleeps one second before handing on the current value, and the value is
        // published from this worker thread.
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                if (timeData == null) {
                    timeData = new SendCodeTimeData();
                }
                // Traced from 60: each loop sleeps, publishes delayTime, then decrements it. So 60
                // shows after one second, 59 after two, and "0" after 61 seconds. At that point
                // delayTime becomes -1 and the loop exits.
                timeData.time = String.valueOf(delayTime);
                while (delayTime >= 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    timeData.time = String.valueOf(delayTime);
                    EventBus.getDefault().post(timeData);
                    delayTime--;
                }
                // Reset so the next timeStart counts from 60 again.
                delayTime = 60;
                sendcodeEnable = true;
            }
        });
    }

    /**
     * 提交信息
     */
    private void submit() {
        // The progress stays up until either callback below dismisses it.
        showProgress(getResources().getString(R.string.PIden_tip_1));
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("qq", et_qq.getText().toString());
        param.addParam("phone", et_mobile.getText().toString());
        param.addParam("token", et_code.getText().toString());
        param.addParam("email", et_email.getText().toString());
        param.addParam("weixin", et_wx.getText().toString());
        // Selected ids become indexed keys in click order. Two picks send tags[0] and tags[1]; no
        // picks send no tags keys at all.
        int index = 0;
        for (String tag : mSelectedTagIds) {
            param.addParam("tags[" + index + "]", tag);
            index++;
        }

        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/beibeiVerify?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                dismissProgress();
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String t) {
                dismissProgress();
                try {
                    ResponseResult result = new Gson().fromJson(t, ResponseResult.class);
                    if (result.getApi_code().equals("200")) {// 制定200为正常返回
                        showToastShort(result.getApi_msg(getResources().getString(R.string.Iden_tip_6)));
                        // Only a 200 reply reloads the profile and leads to closing the screen.
                        // Other replies and failures leave the form open for another try.
                        getUserInfo();
                    } else {
                        showToastShort(result.getApi_msg(getResources().getString(R.string.Iden_tip_7)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    private void getUserInfo() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        // Authenticates with the token of the cached user held by App, not with the SMS code the
        // user typed.
        param.addParam("token", App.getApp().getUserInfo().token);
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/users?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                finish();
            }

            @Override
            public void onSuccess(String t) {
                try {
                    User userReturned = new Gson().fromJson(t, User.class);
                    if (userReturned.getApi_code().equals("200")) {
                        // The refreshed user held by App is handed on only when saveUserInfo,
                        // which is not declared in this class, returns true.
                        if (saveUserInfo(userReturned)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    }
                } catch (Exception e) {
                }
                // Reached after success, a non-200 reply or a parse error, so the screen closes on
                // every outcome of the profile reply.
                finish();
            }
        });
    }


    /**
     * 倒计时信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeChange(SendCodeTimeData data) {
        if (data == null) {
            return;
        }
        // "0" marks the end of the countdown: sending is allowed again and the button text is
        // restored. Any other value keeps sending blocked and shows the seconds left.
        if ("0".equals(data.time)) {
            sendcodeEnable = true;
            tv_sendcode.setText(getResources().getString(R.string.Iden_txt_8));
        } else {
            sendcodeEnable = false;
            tv_sendcode.setText(data.time);
        }
    }

    /**
     * 数据源变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTagsChange(TagListData data) {
        // mTags was already changed in place by the fetch callback, so a full refresh is enough.
        dismissProgress();
        mTagsAdapter.notifyDataSetChanged();
    }

    private class TagViewHolder extends RecyclerView.ViewHolder {
        public TextView tagText;

        public TagViewHolder(View itemView) {
            super(itemView);
            tagText = (TextView) itemView.findViewById(R.id.tv_tag);
        }
    }

    /**
     * Shows the shared mTags list. Items are read by position through the inherited getItem.
     */
    private class TagsAdapter extends BaseAdapter {

        public TagsAdapter(Context context, ArrayList<TagItem> mList) {
            super(context, mList);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_piden_tag, parent, false);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View convertView, int viewType) {
            return createHolder(parent, convertView, viewType);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTag((TagViewHolder) holder, position);
        }

        protected TagViewHolder createHolder(ViewGroup parent, View convertView, int viewType) {
            return new TagViewHolder(convertView);
        }

        protected void bindTag(TagViewHolder holder, int position) {
            TagItem item = (TagItem) getItem(position);
            holder.tagText.setText(item.name);
            // The text color shows whether this tag's id is currently selected. Every click
            // triggers a full rebind, so colors follow mSelectedTagIds.
            if (mSelectedTagIds.contains(item.id)) {
                holder.tagText.setTextColor(tagOnColor);
            } else {
                holder.tagText.setTextColor(tagNoColor);
            }
            // Returns the cached listener for this id, so repeated binds do not create a new one
            // each time.
            holder.itemView.setOnClickListener(addTagClick(item.id));
        }
    }

    /**
     * Builds the map lazily on first bind. Tags with equal ids share one listener and therefore
     * toggle together.
     */
    private TagClickListener addTagClick(String id) {
        if (itemTagListeners == null) {
            itemTagListeners = new HashMap<>();
        }
        TagClickListener mTagClickListener = itemTagListeners.get(id);
        if (mTagClickListener == null) {
            mTagClickListener = new TagClickListener(id);
            itemTagListeners.put(id, mTagClickListener);
        }
        return mTagClickListener;
    }

    private class TagClickListener implements View.OnClickListener {
        private String tagId;

        public TagClickListener(String id) {
            tagId = id;
        }

        @Override
        public void onClick(View v) {
            // Clicking a selected tag deselects it; otherwise the tag is appended after evicting
            // the oldest picks. Example: with [A, B] selected, clicking C gives [B, C].
            if (mSelectedTagIds.contains(tagId)) {
                mSelectedTagIds.remove(tagId);
            } else {
                // at most two tags stay selected; drop the oldest
                while (mSelectedTagIds.size() >= 2) {
                    mSelectedTagIds.remove(0);
                }
                mSelectedTagIds.add(tagId);
            }
            mTagsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The map may be null if no tag was ever bound.
     */
    private void clearTagListener() {
        if (itemTagListeners != null) {
            itemTagListeners.clear();
        }
    }
}
