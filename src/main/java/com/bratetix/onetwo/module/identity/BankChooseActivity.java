package com.bratetix.onetwo.module.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseActivity;

/**
 * Bank picker for the verification form: returns the tapped bank's code ("code") and name
 * ("name") to the caller under request code 15.
 */
public class BankChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ImageView iv_back;
    private ListView lv_banks;
    private String[] codes;
    private String[] names;

    public static void startFromResult(Activity act, Intent intent) {
        if (intent == null) {
            intent = new Intent(act, BankChooseActivity.class);
        } else {
            intent.setClass(act, BankChooseActivity.class);
        }
        act.startActivityForResult(intent, 15);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bankchoose);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_banks = (ListView) findViewById(R.id.lv_banks);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        lv_banks.setOnItemClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        codes = getResources().getStringArray(R.array.bank_codes);
        names = getResources().getStringArray(R.array.bank_names);
        lv_banks.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("code", codes[position]);
        intent.putExtra("name", names[position]);
        setResult(RESULT_OK, intent);
        finish();
    }
}
