package com.zenbevio.secure.bankcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenbevio.secure.images.IdCardUtil;
import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.images.InputValidator;
import com.zenbevio.secure.layout.Views;
import com.zenbevio.secure.layout.res.ResIds;
import com.zenbevio.secure.layout.res.Strings;

/**
 * The user confirms their identity (name and ID no.) before setting a pattern; the page ends
 * RESULT_OK with the ID no. (intent_id_no).
 */
public class PayAuthIdCardPage extends SimplePage implements View.OnClickListener {
    private EditText name;
    private EditText idNo;

    @Override
    public void onCreate(Bundle bundle) {
        LinearLayout form = Views.column(activity, View.NO_ID);
        name = Views.edit(activity, ResIds.holderNameInput, Strings.nameLabel, InputType.TYPE_CLASS_TEXT);
        idNo = Views.edit(activity, ResIds.idNoInput, Strings.idNoLabel, InputType.TYPE_CLASS_TEXT);
        form.addView(Views.labeled(activity, View.NO_ID, Strings.nameLabel, name));
        form.addView(Views.labeled(activity, View.NO_ID, Strings.idNoLabel, idNo));
        form.addView(Views.button(activity, ResIds.sendAuthCodeButton, Strings.ok, true));
        setContent(Views.page(activity, form));
        setTitle(Strings.authIdTitle);
        findView(ResIds.sendAuthCodeButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String id = idNo.getText().toString().replace(" ", "");
        if (!InputValidator.isChineseName(name.getText().toString().replace(" ", ""))) {
            ImageLoader.showToast(activity, Strings.invalidName, 0);
        } else if (!IdCardUtil.isValidIdCard(id)) {
            ImageLoader.showToast(activity, Strings.invalidIdNo, 0);
        } else {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("intent_id_no", id));
            finishPage();
        }
    }
}
