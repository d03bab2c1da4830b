/*
 * Edits the nickname locally: it fills the field from the cached user info and, on submit, returns
 * the non-empty text to the caller as the "nickname" extra with RESULT_OK. The launching activity
 * or fragment receives it under request code 7 and decides what to do with it.
 */
package com.bratetix.onetwo.module.personal.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;

public class EditNickActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_submit;

    private EditText et_what;

    /**
     * Starts the editor for a result with request code 7, reusing the given Intent's extras when
     * there is one.
     */
    public static void startFromResult(Activity context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, EditNickActivity.class);
        } else {
            intent.setClass(context, EditNickActivity.class);
        }
        context.startActivityForResult(intent, 7);
    }

    /**
     * Fragment variant, so the result comes back to the fragment's onActivityResult rather than
     * the activity's.
     */
    public static void startFromResult(Fragment f, Intent intent) {
        if (intent == null) {
            intent = new Intent(f.getActivity(), EditNickActivity.class);
        } else {
            intent.setClass(f.getActivity(), EditNickActivity.class);
        }
        f.startActivityForResult(intent, 7);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_editnick);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Prefills with the current nickname so the user edits it instead of typing it again.
        et_what.setText(App.getApp().getUserInfo().nickname);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        et_what = (EditText) findViewById(R.id.et_what);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    private void submit() {
        hideSoftInput(et_what);
        String nickname = et_what.getText().toString();
        // An empty nickname is refused with a toast, and the screen stays open with no result set.
        if (TextUtils.isEmpty(nickname)) {
            showToastShort(getResources().getString(R.string.Edit_tip_1));
            return;
        }
        // Back leaves with no result, so the caller only sees RESULT_OK from this path.
        Intent intent = new Intent();
        intent.putExtra("nickname", nickname);
        setResult(RESULT_OK, intent);
        finish();
    }
}
