package com.bratetix.onetwo.module.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseActivity;

/**
 * Enters a password room: its number and password, then WatchLiveActivity with pwdentry set.
 */
public class PasswordEntryActivity extends BaseActivity {
    private ImageView iv_back;
    private EditText et_number;
    private EditText et_pwd;
    private TextView tv_enter;

    public static void startFrom(Context context) {
        context.startActivity(new Intent(context, PasswordEntryActivity.class));
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_password_entry);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_number = (EditText) findViewById(R.id.et_number);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        tv_enter = (TextView) findViewById(R.id.tv_enter);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_enter.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_enter:
                enter();
                break;
        }
    }

    private void enter() {
        String number = et_number.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(pwd)) {
            showToastShort(getResources().getString(R.string.PwdEntry_tip_1));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("roomnumber", number);
        intent.putExtra("roompwd", pwd);
        intent.putExtra("pwdentry", true);
        WatchLiveActivity.startFrom(this, intent);
        finish();
    }
}
