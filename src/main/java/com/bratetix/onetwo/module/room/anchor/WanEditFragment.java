/*
 * Form screen for adding or editing one wan entry made of a name, a balance and a description.
 * Bundle arguments choose the mode and supply the values to prefill. onInitViews sets the title
 * and the visibility of the delete button, and afterOnCreate fills the fields. Saving and deleting
 * send asynchronous requests to the same endpoint with different actions. Every outcome posts the
 * shared WanEditDoneData through EventBus. The fragment subscribes to that event itself and calls
 * the host's OnCloseListener only when needClose is true, so the form closes only after a
 * successful request.
 */
package com.bratetix.onetwo.module.room.anchor;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.widget.dialog.ConfirmDialog;

import lib.okhttp.simple.HttpCallback;
import lib.textview.ClearEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WanEditFragment extends BaseFragment {
    private ImageView iv_back;
    private ClearEditText et_name;
    private ClearEditText et_desc;
    private ClearEditText et_balance;
    private TextView tv_save;
    private TextView tv_title;
    private TextView tv_delete;
    private TextView tv_balancename;
    private TextView tv_count;

    public static final int MODE_ADD = 0;
    public static final int MODE_EDIT = 1;

    /**
     * Defaults to MODE_ADD. A value other than 0 or 1 skips the prefill and leaves the title and
     * the delete button untouched.
     */
    private int mMode = MODE_ADD;
    private String mName;
    private String mMoney;
    private String mDesc;
    /**
     * Read from the bundle key "gameid" and sent as the "userid" parameter. When it is empty, save
     * and delete requests leave that parameter out.
     */
    private String mId;

    private ConfirmDialog mDeleteConfirm;

    private OnCloseListener listener;

    /**
     * A single instance is reused for every post, and needClose is overwritten just before each
     * post.
     */
    private WanEditDoneData wanEditDoneData = new WanEditDoneData();

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_wan_edit);
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        super.onGetBundle(bundle);
        // getInt falls back to MODE_ADD when the key is absent.
        mMode = bundle.getInt("mode", MODE_ADD);
        mName = bundle.getString("name");
        mMoney = bundle.getString("money");
        mDesc = bundle.getString("desc");
        mId = bundle.getString("gameid");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration is paired with unregister in onDestroy, so this fragment receives the close
        // events it posts itself for as long as it exists.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Prefill happens only in edit mode, and empty values leave their field blank. A money
        // value of "-1" counts as no value, so the balance field stays empty instead of showing
        // -1.
        if (mMode == MODE_EDIT) {
            if (!TextUtils.isEmpty(mName)) {
                et_name.setText(mName);
            }
            if (!TextUtils.isEmpty(mMoney) && !"-1".equals(mMoney)) {
                et_balance.setText(mMoney);
            }
            if (!TextUtils.isEmpty(mDesc)) {
                et_desc.setText(mDesc);
            }
        }
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        et_name = (ClearEditText) findViewById(R.id.et_name);
        et_balance = (ClearEditText) findViewById(R.id.et_balance);
        et_desc = (ClearEditText) findViewById(R.id.et_desc);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_balancename = (TextView) findViewById(R.id.tv_balancename);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        // The label for the balance field comes from the app configuration, not from a string
        // resource.
        tv_balancename.setText(App.getApp().getAppConfig().balance_name);
        if (mMode == MODE_ADD) {
            tv_delete.setVisibility(View.GONE);
            tv_title.setText(getResources().getString(R.string.Wan_txt_2));
        } else if (mMode == MODE_EDIT) {
            tv_delete.setVisibility(View.VISIBLE);
            tv_title.setText(getResources().getString(R.string.Wan_txt_3));
        }
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        // Only afterTextChanged does any work. It enforces the description limit and updates the
        // character counter.
        et_desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 描述最多 40 个字符，超出部分截掉
                String str = et_desc.getText().toString();
                int len = str.length();
                // Example: pasting text that makes the description 45 characters long truncates it
                // to 40. That setText calls this watcher again, and the second pass takes the else
                // branch and shows 40 in the counter. setText moves the cursor back to the start,
                // so setSelection(40) puts it at the end again.
                if (len > 40) {
                    et_desc.setText(str.substring(0, 40));
                    et_desc.setSelection(40);
                } else {
                    tv_count.setText(String.valueOf(len));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                // Without a listener, the back button does nothing.
                if (listener != null) {
                    listener.onClose();
                }
                break;
            case R.id.tv_delete:
                showDelete();
                break;
            case R.id.tv_save:
                save();
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, whichever thread the request callback posted from, so the
     * host's onClose may touch its views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditChange(WanEditDoneData data) {
        // Failed or rejected requests post needClose false, so the form stays open and the user
        // can retry.
        if (data.needClose) {
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    /**
     * Fields are checked in the order name, money, description. The first empty one shows its own
     * toast and returns before any progress is shown or any request is sent. isEmpty only checks
     * length, so whitespace-only input passes.
     */
    private void save() {
        String name = et_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToastShort(getResources().getString(R.string.Wan_tip_6));
            return;
        }
        String money = et_balance.getText().toString();
        if (TextUtils.isEmpty(money)) {
            showToastShort(getResources().getString(R.string.Wan_tip_7));
            return;
        }
        String desc = et_desc.getText().toString();
        if (TextUtils.isEmpty(desc)) {
            showToastShort(getResources().getString(R.string.Wan_tip_8));
            return;
        }
        // Progress is shown only after validation passes. Every callback path below dismisses it.
        showProgress();
        HttpClient.ActionParam params = new HttpClient.ActionParam();
        // The same endpoint serves several actions, chosen by this action name. The description
        // goes out as "introduce" and the name as "title".
        params.setAction("room_wan_edit");
        params.addParam("title", name);
        params.addParam("introduce", desc);
        params.addParam("money", money);
        if (!TextUtils.isEmpty(mId)) {
            params.addParam("userid", mId);
        }
        // Every request carries the current user's token.
        params.addParam("token", App.getApp().getUserInfo().token);
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "iumobile/apis/index.php?", params, new HttpCallback() {
            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                dismissProgress();
                if (isAdded()) showToastShort(getResources().getString(R.string.Tip_Net_E));
                wanEditDoneData.needClose = false;
                EventBus.getDefault().post(wanEditDoneData);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    Gson gson = new Gson();
                    TypeToken<ResponseResult> token = new TypeToken<ResponseResult>() {
                    };
                    ResponseResult back = gson.fromJson(result, token.getType());
                    // The API code is compared as the string "200". Any other code shows the
                    // server message through getApi_msg, given Wan_tip_5 instead of the success
                    // string.
                    if (back.getApi_code().equals("200")) {
                        if (isAdded()) showToastShort(back.getApi_msg(getResources().getString(R.string.Wan_tip_4)));
                        wanEditDoneData.needClose = true;
                    } else {
                        if (isAdded()) showToastShort(back.getApi_msg(getResources().getString(R.string.Wan_tip_5)));
                        wanEditDoneData.needClose = false;
                    }
                } catch (Exception e) {
                    wanEditDoneData.needClose = false;
                    if (isAdded()) showToastShort(getResources().getString(R.string.Wan_tip_5));
                }
                // Runs after every parse outcome, so progress always ends and exactly one event is
                // posted per request.
                dismissProgress();
                EventBus.getDefault().post(wanEditDoneData);
            }
        });

    }

    /**
     * The dialog is built once, on first use, and reused afterwards. The delete request is sent
     * only after the user confirms.
     */
    private void showDelete() {
        if (mDeleteConfirm == null) {
            mDeleteConfirm = new ConfirmDialog(getActivity());
            mDeleteConfirm.setMessage(getResources().getString(R.string.Wan_txt_4));
            mDeleteConfirm.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    delete();
                }
            });
        }
        mDeleteConfirm.show();

    }

    /**
     * Sends only the token and, when present, mId. The result handling matches save, except for
     * the toast texts.
     */
    private void delete() {
        showProgress();
        HttpClient.ActionParam params = new HttpClient.ActionParam();
        params.setAction("room_wan_del");
        if (!TextUtils.isEmpty(mId)) {
            params.addParam("userid", mId);
        }
        params.addParam("token", App.getApp().getUserInfo().token);
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "iumobile/apis/index.php?", params, new HttpCallback() {
            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                dismissProgress();
                if (isAdded()) showToastShort(getResources().getString(R.string.Tip_Net_E));
                wanEditDoneData.needClose = false;
                EventBus.getDefault().post(wanEditDoneData);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    Gson gson = new Gson();
                    TypeToken<ResponseResult> token = new TypeToken<ResponseResult>() {
                    };
                    ResponseResult back = gson.fromJson(result, token.getType());

                    if (back.getApi_code().equals("200")) {
                        if (isAdded()) showToastShort(back.getApi_msg(getResources().getString(R.string.Wan_tip_2)));
                        wanEditDoneData.needClose = true;
                    } else {
                        if (isAdded()) showToastShort(back.getApi_msg(getResources().getString(R.string.Wan_tip_3)));
                        wanEditDoneData.needClose = false;
                    }
                } catch (Exception e) {
                    // On a parse error this path shows the JSON-parse message, while save shows
                    // Wan_tip_5 instead.
                    if (isAdded()) showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                    wanEditDoneData.needClose = false;
                }
                dismissProgress();
                EventBus.getDefault().post(wanEditDoneData);
            }
        });

    }

    /**
     * The host implements this to remove or hide the form. Both the back button and a successful
     * request call it.
     */
    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Must be set by the host. Otherwise back, save and delete never close the screen.
     */
    public void setListener(OnCloseListener listener) {
        this.listener = listener;
    }


}
