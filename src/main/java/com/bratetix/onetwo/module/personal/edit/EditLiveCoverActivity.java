/*
 * Lets the user replace their live cover image: tapping the cover opens a chooser for camera or
 * gallery, the picked file goes to ImageCropActivity, and the cropped file is previewed and
 * uploaded when the user submits. Camera access goes through LiveCoverCameraPermissions, which
 * calls back into the public permission methods here. Results arrive in onActivityResult by
 * request code: 6 for the camera, 5 for the gallery and 12 for the crop. The fields mTakePhoto and
 * changedPath carry file paths across those activity round trips.
 */
package com.bratetix.onetwo.module.personal.edit;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.config.StoragePaths;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.widget.dialog.PhotoChooseDialog;
import com.bratetix.onetwo.widget.activity.ImageCropActivity;

import java.io.File;

import lib.okhttp.simple.HttpCallback;
import lib.util.DateUtil;
import lib.util.PhotoUtil;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * LiveCoverCameraPermissions calls takeCamera, showCameraPermissionTip, onCameraPermissionRefuse
 * and onCameraPermissionNeverAsk directly, so those methods must stay reachable from this package.
 */
@RuntimePermissions
public class EditLiveCoverActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_submit;
    private ImageView iv_cover;

    /**
     * Path chosen for the camera output before the camera starts; it is read again when result 6
     * arrives, because that result is handled without reading any path from the returned Intent.
     */
    private String mTakePhoto;
    /**
     * Path of the cropped image from result 12; while it is empty, submit closes the screen
     * without uploading.
     */
    private String changedPath;

    private PhotoChooseDialog mPhotoChooseDialog;
    /**
     * Kept in a field so each upload progress callback can put the same label in front of its
     * percentage.
     */
    private String tip1;

    /**
     * Reuses the caller's Intent when one is given, so its extras are kept and only the target
     * class is replaced.
     */
    public static void startFrom(final Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, EditLiveCoverActivity.class);
        } else {
            intent.setClass(context, EditLiveCoverActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_livecover);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Shows the cover currently stored in the cached user info, at the same 250 by 310 size
        // later used for the cropped preview.
        ImageLoader.loadResized((Object) this, iv_cover, 250, 310, ApiUrls.getImageUrl(App.getApp().getUserInfo().live_banner));
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        iv_cover = (ImageView) findViewById(R.id.iv_cover);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        iv_cover.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_cover:
                showPhotoChooseDialog();
                break;
            case R.id.tv_submit:
                saveCover();
                break;
        }
    }

    private void showPhotoChooseDialog() {
        if (mPhotoChooseDialog == null) {
            mPhotoChooseDialog = new PhotoChooseDialog(this);
            mPhotoChooseDialog.setOnChooseListener(new PhotoChooseDialog.OnChooseListener() {
                @Override
                public void onTakePhoto() {
                    LiveCoverCameraPermissions.requestCamera(EditLiveCoverActivity.this);
                }

                @Override
                public void onChoosePhoto() {
                    choosePic();
                }
            });
        }
        mPhotoChooseDialog.show();
    }

    /**
     * Submit with no new crop just finishes; otherwise the screen stays open while the upload
     * runs.
     */
    private void saveCover() {
        if (TextUtils.isEmpty(changedPath)) {
            finish();
        } else {
            upLoadCover(changedPath);
        }
    }

    private void upLoadCover(String changedPath) {
        if (TextUtils.isEmpty(changedPath)) {
            return;
        }
        tip1 = getResources().getString(R.string.Edit_tip_8);
        showProgress(tip1);

        // Sent as a multipart post with the action name, the cropped file under the field
        // "upload_cover" and the cached user token.
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.setAction("upload_cover");
        param.addFile("upload_cover", new File(changedPath));
        param.addParam("token", App.getApp().getUserInfo().token);
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "iumobile/apis/index.php?", param, new HttpCallback() {
            @Override
            public void onUploadProgress(long current, long total, boolean done) {
                // Works in float so the ratio is not truncated to 0 by integer division. For
                // example, 1 of 3 bytes gives 33.33333… and is cut to its first five characters,
                // "33.33"; 512 of 2048 gives "25.0" and is left as it is.
                float r = current;
                float t = total;
                float p = r / t;
                String progress1 = String.valueOf(p * 100);
                if (progress1.length() > 5) {
                    progress1 = progress1.substring(0, 5);
                }
                showProgress(tip1 + " " + progress1 + "%");
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                dismissProgressAll();
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {
                dismissProgressAll();
                try {
                    Gson gson = new Gson();
                    ResponseResult r = gson.fromJson(result, ResponseResult.class);
                    // Only the code "200" counts as success; then the cached user info is
                    // refreshed through getSelfUserInfo and the screen stays open.
                    if (r.getApi_code().equals("200")) {
                        showToastShort(getResources().getString(R.string.Edit_tip_6));
                        getSelfUserInfo();
                    } else {
                        showToastShort(r.getApi_msg(getResources().getString(R.string.Edit_tip_7)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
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
        // Cancelled or failed results are ignored, so an earlier changedPath stays in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == 6) {
                cropImage(mTakePhoto);
            } else if (requestCode == 5) {
                // Gallery results return a content Uri that PhotoUtil turns into a file path
                // before cropping.
                Uri photoUri = data.getData();
                String cropImagePath = PhotoUtil.getPath(this, photoUri);
                cropImage(cropImagePath);
            } else if (requestCode == 12) {
                // The crop screen returns its output path under the same "picpath" key used to
                // send the input path.
                changedPath = data.getStringExtra("picpath");
                ImageLoader.loadResizedSource(this, iv_cover, 250, 310, changedPath);
            }
        }
    }

    /**
     * Every source, camera or gallery, goes through the crop screen with type 0, and the result
     * comes back as request 12.
     */
    private void cropImage(String cropImagePath) {
        Intent intent = new Intent(this, ImageCropActivity.class);
        intent.putExtra("picpath", cropImagePath);
        intent.putExtra("type", 0);
        startActivityForResult(intent, 12);
    }

    private void choosePic() {
        PhotoUtil.choosePhoto(this, 5);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void takeCamera() {
        // The timestamp gives each capture its own file name under the temp directory.
        mTakePhoto = StoragePaths.tempDir + DateUtil.currentTimeMillis() + ".jpg";
        PhotoUtil.takePhoto(this, new File(mTakePhoto), 6);
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    public void showCameraPermissionTip(PermissionRequest request) {
        // Continues straight to the system permission prompt without showing any explanation
        // first.
        request.proceed();
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void onCameraPermissionRefuse() {
        showToastShort(getResources().getString(R.string.Tip_Permission_failure));
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void onCameraPermissionNeverAsk() {
        showToastShort(getResources().getString(R.string.Tip_Permission_failure));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to LiveCoverCameraPermissions, which ignores request codes other
        // than its own.
        LiveCoverCameraPermissions.handleCameraResult(this, requestCode, grantResults);
    }
}
