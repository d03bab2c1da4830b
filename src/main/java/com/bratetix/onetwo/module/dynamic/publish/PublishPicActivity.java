package com.bratetix.onetwo.module.dynamic.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.config.StoragePaths;
import com.bratetix.onetwo.module.dynamic.PublishDynamicEvent;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.common.TagItem;
import com.bratetix.onetwo.pojo.common.TagResponse;
import com.bratetix.onetwo.widget.dialog.PhotoChooseDialog;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.util.DateUtil;
import lib.util.PhotoUtil;
import permissions.dispatcher.PermissionRequest;

/**
 * Publishes a post: text, a tag from w11/post/cate and up to 9 pictures (camera or album),
 * sent as one multipart POST w11/post/add. PublishVideoActivity reuses the screen for a video.
 */
public class PublishPicActivity extends BaseActivity {
    private static final int MAX_PICS = 9;
    private static final int REQUEST_CHOOSE = 1;
    private static final int REQUEST_TAKE = 2;

    protected ImageView iv_add;
    protected LinearLayout picLL;
    private EditText et_content;
    private TextView tv_tag;
    private ArrayList<String> mPics = new ArrayList<>();
    private ArrayList<TagItem> mTags = new ArrayList<>();
    private TagItem mTag;
    private String mTakePhoto;
    private PhotoChooseDialog mPhotoChooseDialog;
    private TagSelectDialog mTagDialog;

    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, PublishPicActivity.class);
        } else {
            intent.setClass(context, PublishPicActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_publish);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        et_content = (EditText) findViewById(R.id.et_content);
        tv_tag = (TextView) findViewById(R.id.tv_tag);
        picLL = (LinearLayout) findViewById(R.id.picLL);
        iv_add = (ImageView) findViewById(R.id.iv_add);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_publish).setOnClickListener(this);
        tv_tag.setOnClickListener(this);
        iv_add.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        queryTags();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_publish:
                publish();
                break;
            case R.id.tv_tag:
                showTagDialog();
                break;
            case R.id.iv_add:
                showPhotoChooseDialog();
                break;
        }
    }

    private void queryTags() {
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/post/cate?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    TagResponse response = new Gson().fromJson(result, TagResponse.class);
                    if (response.getApi_code().equals("200") && response.data != null) {
                        mTags.addAll(response.data);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void showTagDialog() {
        if (mTags.isEmpty()) {
            return;
        }
        if (mTagDialog == null) {
            mTagDialog = new TagSelectDialog(this);
            mTagDialog.setTags(mTags);
            mTagDialog.setListener(new TagSelectDialog.OnTagSelectListener() {
                @Override
                public void onTagSelected(TagItem item) {
                    mTag = item;
                    tv_tag.setText(item.name);
                }
            });
        }
        mTagDialog.show();
        if (mTag == null) {
            mTag = mTags.get(0);
            tv_tag.setText(mTag.name);
        }
    }

    private void showPhotoChooseDialog() {
        if (mPics.size() >= MAX_PICS) {
            return;
        }
        if (mPhotoChooseDialog == null) {
            mPhotoChooseDialog = new PhotoChooseDialog(this);
            mPhotoChooseDialog.setOnChooseListener(new PhotoChooseDialog.OnChooseListener() {
                @Override
                public void onTakePhoto() {
                    PublishPicCameraPermissions.requestCameraPermission(PublishPicActivity.this);
                }

                @Override
                public void onChoosePhoto() {
                    PhotoUtil.choosePhoto(PublishPicActivity.this, REQUEST_CHOOSE);
                }
            });
        }
        mPhotoChooseDialog.show();
    }

    public void startCamera() {
        mTakePhoto = StoragePaths.pictureDir + DateUtil.currentTimeMillis() + ".jpg";
        new File(StoragePaths.pictureDir).mkdirs();
        PhotoUtil.takePhoto(this, new File(mTakePhoto), REQUEST_TAKE);
    }

    public void showMediaPermissionTip(PermissionRequest request) {
        request.proceed();
    }

    public void onMediaPermissionRefuse() {
        showToastShort(getResources().getString(R.string.Tip_Permission_failure));
    }

    public void onMediaPermissionNeverAsk() {
        showToastShort(getResources().getString(R.string.Tip_Permission_failure));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PublishPicCameraPermissions.handleRequestResult(this, requestCode, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("take_photo_path", mTakePhoto);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mTakePhoto = savedInstanceState.getString("take_photo_path", mTakePhoto);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CHOOSE && data != null) {
            addPic(PhotoUtil.getPath(this, data.getData()));
        } else if (requestCode == REQUEST_TAKE) {
            addPic(mTakePhoto);
        }
    }

    private void addPic(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        mPics.add(path);
        addThumb(path);
        if (mPics.size() >= MAX_PICS) {
            iv_add.setVisibility(View.GONE);
        }
    }

    /** Shows a picture in the row, before the add button. */
    protected void addThumb(String path) {
        ImageView thumb = new ImageView(this);
        int size = iv_add.getLayoutParams().width;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.rightMargin = size / 8;
        thumb.setLayoutParams(lp);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        picLL.addView(thumb, picLL.getChildCount() - 1);
        ImageLoader.loadResized(this, thumb, size, size, path);
    }

    /** photo_type and files of the post: "text" without pictures, else "pic" with each picture. */
    protected void addMedia(HttpClient.ActionParam param) {
        param.addParam("photo_type", mPics.isEmpty() ? "text" : "pic");
        for (String pic : mPics) {
            param.addFile("file", new File(pic));
        }
    }

    protected boolean hasMedia() {
        return !mPics.isEmpty();
    }

    private void publish() {
        final String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content) && !hasMedia()) {
            showToastShort(getResources().getString(R.string.Publish_tip_1));
            return;
        }
        final String tagId = mTag == null ? "" : mTag.id;
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("content", content);
        param.addParam("cateid", tagId);
        addMedia(param);
        showProgress(getResources().getString(R.string.Publish_tip_2));
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/post/add?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                dismissProgressAll();
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {
                dismissProgressAll();
                ResponseResult response = null;
                try {
                    response = new Gson().fromJson(result, ResponseResult.class);
                } catch (Exception e) {
                }
                if (response != null && "200".equals(response.getApi_code())) {
                    showToastShort(getResources().getString(R.string.Publish_tip_3));
                    PublishDynamicEvent event = new PublishDynamicEvent();
                    event.tagId = tagId;
                    EventBus.getDefault().post(event);
                    finish();
                } else {
                    showToastShort(response == null ? getResources().getString(R.string.Tip_Net_E) : response.getApi_msg(getResources().getString(R.string.Tip_Net_E)));
                }
            }
        });
    }
}
