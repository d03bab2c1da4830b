/*
 * Edits the profile summary locally: it fills the field from the cached user info and returns
 * whatever text is there as the "summary" extra with RESULT_OK. The caller receives it under
 * request code 8 and handles saving.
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

public class EditSummaryActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_submit;

    private EditText et_what;

    /**
     * Starts the editor for a result with request code 8, keeping any extras in the given Intent.
     */
    public static void startFromResult(Activity context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, EditSummaryActivity.class);
        } else {
            intent.setClass(context, EditSummaryActivity.class);
        }
        context.startActivityForResult(intent, 8);
    }

    /**
     * Fragment variant, so the result goes to the fragment's onActivityResult.
     */
    public static void startFromResult(Fragment f, Intent intent) {
        if (intent == null) {
            intent = new Intent(f.getActivity(), EditSummaryActivity.class);
        } else {
            intent.setClass(f.getActivity(), EditSummaryActivity.class);
        }
        f.startActivityForResult(intent, 8);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_editsummary);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Fills the field only when a summary exists, so an empty or null value leaves it blank.
        if (!TextUtils.isEmpty(App.getApp().getUserInfo().summary)) {
            et_what.setText(App.getApp().getUserInfo().summary);
        }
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
        // An empty summary is allowed, unlike the nickname editor, so the user can clear it.
        String summary = et_what.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("summary", summary);
        setResult(RESULT_OK, intent);
        finish();
    }
}
