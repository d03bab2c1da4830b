/*
 * Lets the user view, edit and save one shipping address made of name, phone, province, city,
 * district and a street line. At start, a worker thread loads the province list through AMap
 * district search, and the saved address is fetched over HTTP; the fetch posts a MyAddressData
 * event so that showInfo fills the form on the main thread. Tapping a region field sets
 * currentLevel and opens one shared CityChooseDialog. Picking an entry clears the levels below it
 * and starts a search for the next level. Each search ends by posting AMapQueryData, and
 * onQueryDone then reopens the dialog or hides levels the region lacks. Worker threads write the
 * region lists and the need flags, and main-thread handlers read them.
 */
package com.bratetix.onetwo.module.personal.shouhuoaddress;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.personal.wawa.MyAddressData;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.personal.AddressDetail;
import com.bratetix.onetwo.pojo.personal.AddressResponse;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShouHuoAddressActivity extends BaseActivity {
    /**
     * Starts the screen with no extras, because it loads everything it shows by itself.
     */
    public static void startFrom(Context context) {
        Intent intent = new Intent(context, ShouHuoAddressActivity.class);
        context.startActivity(intent);
    }

    private ImageView iv_back;
    private TextView tv_submit;
    private EditText et_name;
    private EditText et_phone;
    private EditText et_address;
    private TextView tv_province;
    private TextView tv_city;
    private TextView tv_district;
    private EditText et_detail;
    private TextView et_post;
    /**
     * Stays null until the background province search returns at least one entry.
     */
    private volatile ArrayList<String> mAllProvinces;
    /**
     * Replaced when a city search returns at least one child and cleared when the search fails, so
     * an empty result keeps the earlier list.
     */
    private ArrayList<String> mNowCities;
    /**
     * Replaced when a district search returns at least one child and cleared when it fails.
     */
    private ArrayList<String> mNowDisctricts;
    /**
     * Created lazily by whichever query method runs first, then shared by all later searches.
     */
    private ExecutorService mExecutorService;
    private CityChooseDialog mCityChooseDialog;
    /**
     * The levels run province, city, district. currentLevel chooses which list the dialog shows
     * and how a selection is applied, and each selection moves it one step down.
     */
    private static final int LEVEL_PROVINCE = 0;
    private static final int LEVEL_CITY = 1;
    private static final int LEVEL_DISCTRICT = 2;
    private int currentLevel = LEVEL_PROVINCE;
    private AddressDetail mAddressDetail;
    /**
     * One shared instance posted when the address fetch ends; it carries no data, and only its
     * type routes the event to onGetMyAddress.
     */
    private MyAddressData myAddressData = new MyAddressData();
    /**
     * Set back to true on every province pick (needDisctrict also on every city pick) and set
     * false by a worker when a search finds no children. onQueryDone reads these flags to hide
     * fields, and submit reads them to skip checks.
     */
    private boolean needDisctrict = true;
    private boolean needCity = true;
    /**
     * Current selections; an empty or null value means that level has not been chosen.
     */
    private String province;
    private String city;
    private String district;
    private String post;
    /**
     * One shared event instance posted after every city or district search completes, whatever its
     * outcome.
     */
    private AMapQueryData aMapQueryData = new AMapQueryData();

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shouhuoaddress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration comes before the base creation runs, so the handlers are in place before
        // any query started during creation posts its event.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Both loads are asynchronous and independent: provinces go through the executor, the
        // saved address through HttpClient.
        queryAllProvince();
        queryMyAddress();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_address = (EditText) findViewById(R.id.et_address);
        tv_province = (TextView) findViewById(R.id.tv_province);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_district = (TextView) findViewById(R.id.tv_district);
        et_detail = (EditText) findViewById(R.id.et_detail);
        et_post = (TextView) findViewById(R.id.et_post);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_province.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_district.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A city tap with no province becomes a province tap, and a district tap with no city
        // becomes a city tap. That tap may redirect again, so tapping district on an empty form
        // opens the province list.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                submit();
                break;
            case R.id.tv_province:
                // The level is set before the dialog is shown because showCityChooseDialog picks
                // its list from currentLevel.
                currentLevel = LEVEL_PROVINCE;
                showCityChooseDialog();
                break;
            case R.id.tv_city:
                if (TextUtils.isEmpty(province)) {
                    tv_province.callOnClick();
                } else {
                    currentLevel = LEVEL_CITY;
                    showCityChooseDialog();
                }
                break;
            case R.id.tv_district:
                if (TextUtils.isEmpty(city)) {
                    tv_city.callOnClick();
                } else {
                    currentLevel = LEVEL_DISCTRICT;
                    showCityChooseDialog();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The executor is stopped so no further background searches start after the screen closes.
        EventBus.getDefault().unregister(this);
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        super.onDestroy();
    }

    /**
     * Does nothing when the fetch failed or was rejected, since mAddressDetail then stays null.
     * Otherwise it copies the saved values and starts searches for the lists below each filled
     * level. currentLevel is still LEVEL_PROVINCE here, so those searches only update field
     * visibility and open no dialog.
     */
    private void showInfo() {
        if (mAddressDetail != null) {
            et_name.setText(mAddressDetail.shouhuo_name);
            et_phone.setText(mAddressDetail.shouhuo_mobile);
            if (!TextUtils.isEmpty(mAddressDetail.province)) {
                tv_province.setText(mAddressDetail.province);
                province = mAddressDetail.province;
                // This search may clear needCity and needDisctrict if the saved province has no
                // cities.
                queryCity(province);//请求城市数据
            }
            if (!TextUtils.isEmpty(mAddressDetail.city)) {
                tv_city.setText(mAddressDetail.city);
                city = mAddressDetail.city;
                queryDisctricts(city);//请求区县数据
            }
            if (!TextUtils.isEmpty(mAddressDetail.area)) {
                tv_district.setText(mAddressDetail.area);
                district = mAddressDetail.area;
            }

            et_detail.setText(mAddressDetail.shouhuo_address);
        }
    }

    /**
     * The dialog opens only when the list for the current level is non-empty; each test reads
     * "this list is filled, or we are not at its level". For example, at LEVEL_CITY with
     * mNowCities still null nothing opens, and onQueryDone calls this again once the city search
     * finishes.
     */
    private void showCityChooseDialog() {
        if ((mAllProvinces != null && mAllProvinces.size() != 0) || (currentLevel != LEVEL_PROVINCE)) {
            if ((mNowCities != null && mNowCities.size() != 0) || (currentLevel != LEVEL_CITY)) {
                if ((mNowDisctricts != null && mNowDisctricts.size() != 0) || (currentLevel != LEVEL_DISCTRICT)) {
                    // The dialog is built once. Its listener reads currentLevel when a selection
                    // arrives, not when it was created.
                    if (mCityChooseDialog == null) {
                        mCityChooseDialog = new CityChooseDialog(this);
                        mCityChooseDialog.setOnCitySelectedListener(new CityChooseDialog.OnCitySelectedListener() {
                            @Override
                            public void onCitySelected(String city) {
                                // A new province clears city and district, restores their
                                // placeholder text and visibility, and marks both levels as needed
                                // again. It then moves to LEVEL_CITY, so the city search's
                                // completion event opens the city list.
                                if (currentLevel == LEVEL_PROVINCE) {
                                    province = city;
                                    tv_province.setText(province);
                                    currentLevel = LEVEL_CITY;
                                    ShouHuoAddressActivity.this.city = null;
                                    tv_city.setText(getResources().getString(R.string.ShouHuo_txt_10));
                                    ShouHuoAddressActivity.this.district = null;
                                    tv_district.setText(getResources().getString(R.string.ShouHuo_txt_11));
                                    tv_district.setVisibility(View.VISIBLE);
                                    tv_city.setVisibility(View.VISIBLE);
                                    needDisctrict = true;
                                    needCity = true;
                                    queryCity(province);
                                } else if (currentLevel == LEVEL_CITY) {
                                    ShouHuoAddressActivity.this.city = city;
                                    tv_city.setText(ShouHuoAddressActivity.this.city);
                                    currentLevel = LEVEL_DISCTRICT;
                                    ShouHuoAddressActivity.this.district = null;
                                    tv_district.setText(getResources().getString(R.string.ShouHuo_txt_11));
                                    tv_district.setVisibility(View.VISIBLE);
                                    needDisctrict = true;
                                    queryDisctricts(ShouHuoAddressActivity.this.city);
                                } else {
                                    ShouHuoAddressActivity.this.district = city;
                                    tv_district.setText(ShouHuoAddressActivity.this.district);
                                }

                            }
                        });
                    }

                    // The dialog's list is replaced on every show so it matches the level just
                    // set.
                    if (currentLevel == LEVEL_PROVINCE) {
                        mCityChooseDialog.setCities(mAllProvinces);
                    } else if (currentLevel == LEVEL_CITY) {
                        mCityChooseDialog.setCities(mNowCities);
                    } else {
                        mCityChooseDialog.setCities(mNowDisctricts);
                    }
                    mCityChooseDialog.show();
                }
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast. Name must be non-empty, and
     * phone must be exactly 11 characters long (only its length is checked). Province is always
     * required. City and district are required only while needDisctrict is true, which a region
     * with no cities also clears.
     */
    private void submit() {
        String name = et_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToastShort(getResources().getString(R.string.ShouHuo_tip_1));
            return;
        }

        String phone = et_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToastShort(getResources().getString(R.string.ShouHuo_tip_2));
            return;
        }
        if (phone.length() != 11) {
            showToastShort(getResources().getString(R.string.ShouHuo_tip_4));
            return;
        }
        //提交时还需判断是否全部选中，省市区详址任意项没填也都需要给用户提示
        if (TextUtils.isEmpty(province)) {
            showToastShort(getResources().getString(R.string.ShouHuo_tip_3));
            return;
        }
        if (TextUtils.isEmpty(city) && needDisctrict) {
            showToastShort(getResources().getString(R.string.ShouHuo_tip_3));
            return;
        }

        if (TextUtils.isEmpty(district) && needDisctrict) {
            showToastShort(getResources().getString(R.string.ShouHuo_tip_3));
            return;
        }

        String detail = et_detail.getText().toString();
        if (TextUtils.isEmpty(detail)) {
            showToastShort(getResources().getString(R.string.ShouHuo_tip_3));
            return;
        }
        //详址拼接
        et_address.setText(province + (TextUtils.isEmpty(city) ? "" : city) + (needDisctrict == true ? district : "") + detail);
        if (TextUtils.isEmpty(et_address.getText().toString())) {
            showToastShort(getResources().getString(R.string.ShouHuo_tip_3));
            return;
        }

        post = et_post.getText().toString();
        // Fallbacks so the request always carries three region values. A province-only region P is
        // sent as province P, city P and area P. These fields are overwritten here, so a later
        // submit sees them filled.
        if (TextUtils.isEmpty(city)) {
            city = province;
        }
        if (TextUtils.isEmpty(district)) {
            district = city;
        }

        final HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("shouhuo_name", name);
        param.addParam("shouhuo_mobile", phone);
        param.addParam("province", province);
        param.addParam("city", city);
        param.addParam("area", district);
        param.addParam("shouhuo_address", detail);
        // The reply is read as a ResponseResult. A "200" code shows the server message, or a
        // default saved text when the message is missing; any other code shows the server message
        // or a default error text.
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/fahuo_address_save?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // A reply that fails to parse, or that has a null code, ends in the catch
                    // branch and shows the parse-error toast.
                    ResponseResult responseResult = new Gson().fromJson(result, ResponseResult.class);
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.ShouHuo_tip_5)));
                    } else {
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.Edit_tip_3)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    /**
     * 请求我的收货地址
     */
    private void queryMyAddress() {
        // GET with no parameters. Success and failure both post the same event, so showInfo always
        // runs once; it fills nothing unless a "200" reply was parsed.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/fahuo_address?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                EventBus.getDefault().post(myAddressData);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    AddressResponse addressResponse = new Gson().fromJson(result, AddressResponse.class);
                    if (addressResponse.getApi_code().equals("200")) {
                        mAddressDetail = addressResponse.data;
                    }
                } catch (Exception e) {

                }
                EventBus.getDefault().post(myAddressData);
            }
        });
    }

    /**
     * Main-thread delivery lets showInfo touch views whatever thread the HTTP callback ran on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMyAddress(MyAddressData data) {
        showInfo();
    }

    /**
     * 开启子线程 请求所有的省份数据
     */
    private void queryAllProvince() {
        // Runs at most one successful load: once mAllProvinces is set, later calls skip the
        // search. No event is posted afterwards, so the dialog never opens by itself from this
        // load. Any exception leaves the list null, and tapping province then shows nothing.
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                if (mAllProvinces == null) {
                    DistrictSearch districtSearch = new DistrictSearch(getApplicationContext());
                    DistrictSearchQuery districtSearchQuery = new DistrictSearchQuery();
                    districtSearchQuery.setKeywords("中国");//传入关键字，如中国，省份名，城市名（例：江苏，苏州）等
                    districtSearchQuery.setShowBoundary(false);//是否显示行政区边界
                    districtSearch.setQuery(districtSearchQuery);
                    try {
                        DistrictResult districtResult = districtSearch.searchDistrict();//同步查询行政区

                        // Only the first top-level match is used; its sub-districts form the
                        // province list.
                        ArrayList<DistrictItem> arrayList = new ArrayList<DistrictItem>(districtResult.getDistrict().get(0).getSubDistrict());
                        if (arrayList == null || arrayList.size() == 0) {
                            return;
                        }
                        ArrayList<String> provinces = new ArrayList<>();
                        for (DistrictItem districtItem : arrayList) {
                            provinces.add(districtItem.getName());
                        }
                        mAllProvinces = provinces;
                    } catch (Exception e) {

                    }
                }
            }
        });

    }

    /**
     * 根据省信息（省名称或id）查询城市列表
     *
     * @param proviceNameOrId 省名称或id
     */
    private void queryCity(final String proviceNameOrId) {
        // Searches the given name on a worker thread. With no children, both needCity and
        // needDisctrict become false, because a region with no cities has no districts either;
        // otherwise mNowCities is rebuilt from the children's names.
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {

                DistrictSearch districtSearch = new DistrictSearch(getApplicationContext());
                DistrictSearchQuery districtSearchQuery = new DistrictSearchQuery();
                districtSearchQuery.setKeywords(proviceNameOrId);//传入关键字，如中国，省份名，城市名（例：江苏，苏州）等
                districtSearchQuery.setShowBoundary(false);//是否显示行政区边界
                districtSearch.setQuery(districtSearchQuery);
                try {
                    DistrictResult districtResult = districtSearch.searchDistrict();//同步查询行政区
                    ArrayList<DistrictItem> arrayList = new ArrayList<DistrictItem>(districtResult.getDistrict().get(0).getSubDistrict());
                    if (arrayList == null || arrayList.size() == 0) {
                        needCity = false;
                        //如果城市集合为空，区县自然也是没有的。
                        needDisctrict = false;
                    } else {
                        mNowCities = new ArrayList<>();
                        for (DistrictItem districtItem : arrayList) {
                            mNowCities.add(districtItem.getName());
                        }
                    }
                } catch (Exception e) {
                    mNowCities = null;
                }

                // Posted even after an exception so onQueryDone always runs and can continue the
                // selection flow.
                EventBus.getDefault().post(aMapQueryData);
            }
        });
    }

    /**
     * 根据城市信息（城市名称或id）查询区县列表
     *
     * @param cityNameOrId 城市名称或id
     */
    private void queryDisctricts(final String cityNameOrId) {
        // Like queryCity, one level lower: an empty child list clears only needDisctrict, and a
        // non-empty one rebuilds mNowDisctricts.
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                DistrictSearch districtSearch = new DistrictSearch(getApplicationContext());
                DistrictSearchQuery districtSearchQuery = new DistrictSearchQuery();
                districtSearchQuery.setKeywords(cityNameOrId);//传入关键字，如中国，省份名，城市名（例：江苏，苏州）等
                districtSearchQuery.setShowBoundary(false);//是否显示行政区边界
                districtSearch.setQuery(districtSearchQuery);
                try {
                    DistrictResult districtResult = districtSearch.searchDistrict();//同步查询行政区
                    ArrayList<DistrictItem> arrayList = new ArrayList<DistrictItem>(districtResult.getDistrict().get(0).getSubDistrict());
                    if (arrayList == null || arrayList.size() == 0) {
                        needDisctrict = false;
                    } else {
                        mNowDisctricts = new ArrayList<>();
                        for (DistrictItem districtItem : arrayList) {
                            mNowDisctricts.add(districtItem.getName());
                        }
                    }
                } catch (Exception e) {
                    mNowDisctricts = null;
                }
                EventBus.getDefault().post(aMapQueryData);
            }
        });
    }

    /**
     * 高德地图查询结束后调用
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueryDone(AMapQueryData aMapQueryData) {
        if (!needDisctrict) {//如果已经判断下来 无需区县选项，则隐藏区县textview
            tv_district.setVisibility(View.INVISIBLE);
        }
        if (!needCity) {
            tv_city.setVisibility(View.INVISIBLE);
        }

        if (currentLevel != LEVEL_PROVINCE) {
            if (currentLevel == LEVEL_CITY) {
                if (needCity) {
                    showCityChooseDialog();
                }
            } else {
                if (needDisctrict) {
                    showCityChooseDialog();
                }
            }
        }
    }
}
