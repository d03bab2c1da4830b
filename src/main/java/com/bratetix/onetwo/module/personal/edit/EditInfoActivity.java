package com.bratetix.onetwo.module.personal.edit;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.config.StoragePaths;
import com.bratetix.onetwo.db.AppDataBase;
import com.bratetix.onetwo.db.city.CityTable;
import com.bratetix.onetwo.db.city.ProvinceTable;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.widget.activity.ImageCropActivity;
import com.bratetix.onetwo.widget.dialog.DateDialog;
import com.bratetix.onetwo.widget.dialog.PhotoChooseDialog;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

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
 * The profile editor: avatar (camera or gallery, crop, upload), nickname and summary (their editor
 * screens return the text), gender, birthday, emotion and home town (dialogs), live cover and
 * recommender (their own screens). Each change is saved with POST w11/users/save; the answered user
 * is stored and posted, which redraws the rows.
 */
@RuntimePermissions
public class EditInfoActivity extends BaseActivity {
    private static final int REQUEST_GALLERY = 5;
    private static final int REQUEST_CAMERA = 6;
    private static final int REQUEST_NICK = 7;
    private static final int REQUEST_SUMMARY = 8;
    private static final int REQUEST_CROP = 12;

    private ImageView iv_back;
    private ImageView iv_avatar;
    private TextView tv_nick, tv_gender, tv_birthday, tv_emotion, tv_city, tv_sumary, tv_recommend;

    private PhotoChooseDialog mPhotoChooseDialog;
    private String mTakePhoto;

    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, EditInfoActivity.class);
        } else {
            intent.setClass(context, EditInfoActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_editinfo);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_emotion = (TextView) findViewById(R.id.tv_emotion);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_sumary = (TextView) findViewById(R.id.tv_sumary);
        tv_recommend = (TextView) findViewById(R.id.tv_recommend);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        int[] rows = {R.id.avatarLL, R.id.nickLL, R.id.genderLL, R.id.birthdayLL, R.id.emotionLL, R.id.cityLL,
                R.id.summaryLL, R.id.coverLL, R.id.recommendLL};
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        showInfo();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChange(UserInfo info) {
        showInfo();
    }

    private void showInfo() {
        UserInfo user = App.getApp().getUserInfo();
        ImageLoader.loadResized((Object) this, iv_avatar, 120, 120, ApiUrls.getImageUrl(user.avatar));
        tv_nick.setText(user.nickname);
        tv_gender.setText("1".equals(user.gender) ? R.string.EditInfo_boy : R.string.EditInfo_girl);
        tv_birthday.setText(user.birthday);
        tv_emotion.setText(user.emotion);
        tv_city.setText(TextUtils.isEmpty(user.hometown_province) ? "" : user.hometown_province + " " + user.hometown_city);
        tv_sumary.setText(user.summary);
        tv_recommend.setText(user.tuijianren);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.avatarLL:
                showPhotoChooseDialog();
                break;
            case R.id.nickLL:
                EditNickActivity.startFromResult(this, null);
                break;
            case R.id.summaryLL:
                EditSummaryActivity.startFromResult(this, null);
                break;
            case R.id.genderLL:
                GenderDialog genderDialog = new GenderDialog(this);
                genderDialog.setOnGenderSelectedListener(new GenderDialog.OnGenderSelectedListener() {
                    @Override
                    public void onSelected(String g) {
                        save("gender", g, null, null);
                    }
                });
                genderDialog.show();
                break;
            case R.id.emotionLL:
                EmotionDialog emotionDialog = new EmotionDialog(this);
                emotionDialog.setOnEmotionSelectedListener(new EmotionDialog.OnEmotionSelectedListener() {
                    @Override
                    public void onSelected(String emotstr) {
                        save("emotion", emotstr, null, null);
                    }
                });
                emotionDialog.show();
                break;
            case R.id.birthdayLL:
                DateDialog dateDialog = new DateDialog(this);
                String birthday = App.getApp().getUserInfo().birthday;
                if (!TextUtils.isEmpty(birthday)) {
                    dateDialog.setDate(DateUtil.parseTime(birthday, "yyyy-MM-dd"));
                }
                dateDialog.setOnDateSelectListener(new DateDialog.OnDateSelectListener() {
                    @Override
                    public void onDateSelected(long time, String date) {
                        save("birthday", date, null, null);
                    }
                });
                dateDialog.show();
                break;
            case R.id.cityLL:
                showCityPicker();
                break;
            case R.id.coverLL:
                EditLiveCoverActivity.startFrom(this, null);
                break;
            case R.id.recommendLL:
                EditRecommendActivity.startFrom(this, null);
                break;
        }
    }

    /**
     * Reads the province → city tree from the region cache off the main thread; an empty cache
     * only shows a tip.
     */
    private void showCityPicker() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDataBase db = App.getApp().getAppDB();
                final ArrayList<ProvinceTable> provinces = new ArrayList<>();
                final HashMap<ProvinceTable, ArrayList<CityTable>> cities = new HashMap<>();
                for (ProvinceTable p : db.getProvinceDao().findAllProvinces()) {
                    ArrayList<CityTable> list = new ArrayList<>(db.getCityDao().getCitiesByProvinceId(p.id));
                    if (!list.isEmpty()) {
                        provinces.add(p);
                        cities.put(p, list);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (provinces.isEmpty()) {
                            showToastShort(getResources().getString(R.string.EditInfo_tip_nocity));
                            return;
                        }
                        CityPickerDialog dialog = new CityPickerDialog(EditInfoActivity.this);
                        dialog.setData(provinces, cities);
                        dialog.setOnCityPickedListener(new CityPickerDialog.OnCityPickedListener() {
                            @Override
                            public void onCityPicked(ProvinceTable pro, CityTable city) {
                                save("hometown_province", pro.name, "hometown_city", city.name);
                            }
                        });
                        dialog.show();
                    }
                });
            }
        }).start();
    }

    /**
     * Saves one field (or two, for the home town) of the profile.
     */
    private void save(String key, String value, String key2, String value2) {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam(key, value);
        if (key2 != null) {
            param.addParam(key2, value2);
        }
        showProgress();
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/users/save?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                dismissProgress();
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {
                dismissProgress();
                try {
                    User u = new Gson().fromJson(result, User.class);
                    if (u.getApi_code().equals("200")) {
                        if (saveUserInfo(u)) {
                            EventBus.getDefault().post(App.getApp().getUserInfo());
                        }
                    } else {
                        showToastShort(u.getApi_msg(getResources().getString(R.string.Edit_tip_3)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    private void upLoadAvatar(String path) {
        showProgress(getResources().getString(R.string.Edit_tip_8));
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.setAction("upload_avatar");
        param.addFile("upload_avatar", new File(path));
        param.addParam("token", App.getApp().getUserInfo().token);
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "iumobile/apis/index.php?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                dismissProgressAll();
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {
                dismissProgressAll();
                try {
                    ResponseResult r = new Gson().fromJson(result, ResponseResult.class);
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

    private void showPhotoChooseDialog() {
        if (mPhotoChooseDialog == null) {
            mPhotoChooseDialog = new PhotoChooseDialog(this);
            mPhotoChooseDialog.setOnChooseListener(new PhotoChooseDialog.OnChooseListener() {
                @Override
                public void onTakePhoto() {
                    EditInfoCameraPermissions.requestCamera(EditInfoActivity.this);
                }

                @Override
                public void onChoosePhoto() {
                    PhotoUtil.choosePhoto(EditInfoActivity.this, REQUEST_GALLERY);
                }
            });
        }
        mPhotoChooseDialog.show();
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
        switch (requestCode) {
            case REQUEST_CAMERA:
                cropImage(mTakePhoto);
                break;
            case REQUEST_GALLERY:
                cropImage(PhotoUtil.getPath(this, data.getData()));
                break;
            case REQUEST_CROP:
                upLoadAvatar(data.getStringExtra("picpath"));
                break;
            case REQUEST_NICK:
                save("nickname", data.getStringExtra("nickname"), null, null);
                break;
            case REQUEST_SUMMARY:
                save("summary", data.getStringExtra("summary"), null, null);
                break;
        }
    }

    private void cropImage(String path) {
        Intent intent = new Intent(this, ImageCropActivity.class);
        intent.putExtra("picpath", path);
        intent.putExtra("type", 0);
        startActivityForResult(intent, REQUEST_CROP);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void takeCamera() {
        mTakePhoto = StoragePaths.tempDir + DateUtil.currentTimeMillis() + ".jpg";
        PhotoUtil.takePhoto(this, new File(mTakePhoto), REQUEST_CAMERA);
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    public void showCameraPermissionTip(PermissionRequest request) {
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
        EditInfoCameraPermissions.handleCameraResult(this, requestCode, grantResults);
    }
}
