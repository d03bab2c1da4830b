/*
 * Lets the user pick at most three impression tags for a room and save them. On creation it
 * registers on EventBus, and getTags requests the tag list for the room number passed in the
 * intent. A successful, non-empty reply fills mTags and posts the shared TagListData, whose
 * main-thread subscriber runs showTags to build rows of tappable TextViews. Tapping a tag toggles
 * it and updates the selection lists, evicting the earliest pick once more than three are chosen.
 * The confirm button sends the selected ids through setTags and closes the screen; the back button
 * just closes it.
 */
package com.bratetix.onetwo.module.room.userinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.room.YXItem;
import com.bratetix.onetwo.pojo.room.ZhuboYXResponse;

import java.util.ArrayList;

import lib.okhttp.simple.HttpCallback;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加主播标签
 */
public class AddZhuBoTagActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_ok;
    private LinearLayout tagsLL;
    /**
     * Room number sent with both requests; onGetIntent replaces it with the intent extra, which is
     * null if the extra is absent.
     */
    private String mRoomNumber = "";
    /**
     * Tags from the last successful fetch, in server order; showTags uses each tag's index to
     * choose its row, its spacing and its colour number.
     */
    private ArrayList<YXItem> mTags;
    /**
     * Selected tags, their views and their colour numbers, created lazily; when a selection is
     * evicted, index 0 of each list is treated as the earliest one.
     */
    private ArrayList<TextView> mSelectedTextViews;
    private ArrayList<YXItem> mSelectedTags;
    private ArrayList<String> mSelectedBGs;
    /**
     * Row that showTags is currently filling; a new one is made at the start of each three-tag or
     * two-tag row.
     */
    private LinearLayout mOpLinear;
    /**
     * Single event instance reused for every post; it carries no data and only signals that mTags
     * has changed.
     */
    private TagListData tagListData = new TagListData();


    /**
     * Opens the screen for a room; the number travels as the roomnumber extra, which onGetIntent
     * reads back.
     */
    public static void startFrom(Context from, String numberid) {
        Intent in = new Intent(from, AddZhuBoTagActivity.class);
        in.putExtra("roomnumber", numberid);
        from.startActivity(in);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_zhubo_tag);
    }


    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mRoomNumber = intent.getStringExtra("roomnumber");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so that the subscription already exists while the base
        // class runs its setup; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        getTags();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tagsLL = (LinearLayout) findViewById(R.id.tagsLL);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_ok:
                // The save request is asynchronous and the screen starts closing right after it is
                // sent, so its result toast comes later from the callback.
                setTags();
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTagChange(TagListData tagListData) {
        // The event's payload is ignored because mTags already holds the new list; ThreadMode.MAIN
        // makes EventBus deliver on the main thread, which the view building here needs.
        showTags();
    }

    /**
     * Sends the chosen tag ids for the room; the server message, or a default tip, is shown as a
     * toast.
     */
    private void setTags() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("token", App.getApp().getUserInfo().token);
        param.addParam("roomnumber", mRoomNumber);
        // 拼接标签id字符串
        String yxids = "";
        if (mSelectedTags != null) {
            for (YXItem yxItem : mSelectedTags) {
                yxids += yxItem.id + ",";
            }
            // Drops the trailing comma: ids 5 and 9 give "5,9," and then "5,9". With nothing
            // selected, or with mSelectedTags never created, an empty string is sent.
            int len = yxids.length();
            if (len > 0) {
                yxids = yxids.substring(0, len - 1);
            }
        }
        param.addParam("yinxiang", yxids);
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/zhuboyingxiang_set?", param, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ResponseResult data = new Gson().fromJson(result, ResponseResult.class);
                    showToastShort(data.getApi_msg(getResources().getString(R.string.YinXiang_tip_1)));
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }
        });

    }

    /**
     * Fetches the room's tags; mTags is reset first, so it stays empty until a reply arrives.
     */
    private void getTags() {
        mTags = new ArrayList<>();
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("roomnumber", mRoomNumber);
        param.addParam("token", App.getApp().getUserInfo().token);
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/zhuboyingxiang?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ZhuboYXResponse data = new Gson().fromJson(result, ZhuboYXResponse.class);
                    if (data.getApi_code().equals("200")) {
                        ArrayList<YXItem> tmp = data.data;
                        // An empty or missing list ends silently: no event is posted, so no rows
                        // are built.
                        if (tmp == null || tmp.size() == 0) {
                            return;
                        }
                        // Only the contents of mTags are replaced, not the list itself; the event
                        // then triggers showTags on the main thread.
                        mTags.clear();
                        mTags.addAll(tmp);
                        EventBus.getDefault().post(tagListData);
                    } else {
                        showToastShort(data.getApi_msg(getResources().getString(R.string.YinXiang_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    /**
     * Lays tags out in repeating groups of five: positions 0 to 2 of each group share one row and
     * positions 3 and 4 share the next, with every row 70 dp tall. Rows are only appended to
     * tagsLL.
     */
    private void showTags() {
        int size = mTags.size();
        for (int i = 0; i < size; i++) {
            int mo5 = i % 5;
            // Starts a new row at i%5==0 and at (i-3)%5==0. For i below 3 the Java remainder is
            // negative (-3, -2, -1), so among those only i=0 starts a row.
            if (mo5 == 0 || (i - 3) % 5 == 0) {
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                linearLayout.setPadding(10, 0, 10, 0);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(70.0f, this));
                tagsLL.addView(linearLayout, lp1);
                mOpLinear = linearLayout;
            }
            if (mOpLinear != null) {
                final YXItem item = mTags.get(i);
                final TextView textView = new TextView(this);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dpToPx(50.0f, AddZhuBoTagActivity.this));
                // 左右内边距
                int padding = DisplayUtil.dpToPx(25.0f, AddZhuBoTagActivity.this);
                textView.setPadding(padding, 0, padding, 0);

                // 布局
                if (mo5 == 0 || mo5 == 1 || mo5 == 2) {
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, 0);
                    lp2.weight = 1;
                    mOpLinear.addView(new View(this), lp2);
                } else {
                    int mo = (i - 3) % 5;
                    if (mo == 0) {
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, 0);
                        lp2.weight = 4;
                        mOpLinear.addView(new View(this), lp2);
                    } else if (mo == 1) {
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, 0);
                        lp2.weight = 1;
                        mOpLinear.addView(new View(this), lp2);
                    }
                }

                mOpLinear.addView(textView, lp);


                // Closing spacers: weight 1 after the third tag of a row, weight 4 after the
                // second tag of a pair, and a matching one when the list ends mid-row. With four
                // tags, row one is 1,t,1,t,1,t,1 and row two is 4,t,4.
                if (mo5 == 2) {
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, 0);
                    lp2.weight = 1;
                    mOpLinear.addView(new View(this), lp2);
                } else {
                    int mo = (i - 3) % 5;
                    if (mo == 1) {
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, 0);
                        lp2.weight = 4;
                        mOpLinear.addView(new View(this), lp2);
                    } else if (mo5 == 0 || mo5 == 1) {
                        if (i == size - 1) {
                            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, 0);
                            lp2.weight = 1;
                            mOpLinear.addView(new View(this), lp2);
                        }
                    } else if (mo == 0) {
                        if (i == size - 1) {
                            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, 0);
                            lp2.weight = 4;
                            mOpLinear.addView(new View(this), lp2);
                        }
                    }
                }

                textView.setText(item.name);
                // Colour number from 1 to 12 that cycles with position, e.g. i=13 gives 2. It
                // picks the shape_tag_N colour and the _on and _no drawables by name, and
                // getIdentifier returns 0 if a resource is missing.
                final String type = String.valueOf(i % 12 + 1);

                // Tags the server already marks as chosen start highlighted and enter the
                // selection lists in list order.
                if ("1".equals(item.ischoose)) {

                    if (mSelectedTextViews == null) {
                        mSelectedTextViews = new ArrayList<>();
                    }
                    if (mSelectedTags == null) {
                        mSelectedTags = new ArrayList<>();
                    }
                    if (mSelectedBGs == null) {
                        mSelectedBGs = new ArrayList<>();
                    }

                    textView.setTextColor(Color.parseColor("#ffffff"));
                    textView.setBackgroundResource(getResources().getIdentifier("shape_tag_" + type + "_on", "drawable", getPackageName()));

                    if (!mSelectedTags.contains(item)) {
                        mSelectedTags.add(item);
                    }
                    if (!mSelectedTextViews.contains(textView)) {
                        mSelectedTextViews.add(textView);
                    }
                    mSelectedBGs.add(type);
                } else {
                    textView.setTextColor(getResources().getColor(getResources().getIdentifier("shape_tag_" + type, "color", getPackageName())));
                    textView.setBackgroundResource(getResources().getIdentifier("shape_tag_" + type + "_no", "drawable", getPackageName()));
                }
                // Toggles the tag by flipping the item's own ischoose flag, so the state is also
                // kept in mTags.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mSelectedTextViews == null) {
                            mSelectedTextViews = new ArrayList<>();
                        }
                        if (mSelectedTags == null) {
                            mSelectedTags = new ArrayList<>();
                        }
                        if (mSelectedBGs == null) {
                            mSelectedBGs = new ArrayList<>();
                        }

                        if ("1".equals(item.ischoose)) {
                            item.ischoose = "0";
                            if (mSelectedTags.contains(item)) {
                                mSelectedTags.remove(item);
                            }
                            int index = mSelectedTextViews.indexOf(textView);
                            if (index >= 0) {
                                mSelectedTextViews.remove(index);
                                mSelectedBGs.remove(index);
                            }
                            textView.setTextColor(getResources().getColor(getResources().getIdentifier("shape_tag_" + type, "color", getPackageName())));
                            textView.setBackgroundResource(getResources().getIdentifier("shape_tag_" + type + "_no", "drawable", getPackageName()));
                        } else {
                            item.ischoose = "1";
                            if (!mSelectedTags.contains(item)) {
                                mSelectedTags.add(item);
                            }
                            if (!mSelectedTextViews.contains(textView)) {
                                mSelectedTextViews.add(textView);
                            }
                            mSelectedBGs.add(type);
                            textView.setTextColor(Color.parseColor("#ffffff"));
                            textView.setBackgroundResource(getResources().getIdentifier("shape_tag_" + type + "_on", "drawable", getPackageName()));

                            // Keeps at most three selections: a fourth pick evicts the earliest
                            // one, clears its flag and restores its unselected look using its
                            // stored colour number. For example, picking A, B, C and then D leaves
                            // B, C and D.
                            if (mSelectedTextViews.size() > 3) {
                                TextView remove = mSelectedTextViews.remove(0);
                                mSelectedTags.remove(0).ischoose = "0";
                                String remove1 = mSelectedBGs.remove(0);
                                remove.setTextColor(getResources().getColor(getResources().getIdentifier("shape_tag_" + remove1, "color", getPackageName())));
                                remove.setBackgroundResource(getResources().getIdentifier("shape_tag_" + remove1 + "_no", "drawable", getPackageName()));
                            }
                        }

                    }
                });

            }
        }
    }
}
