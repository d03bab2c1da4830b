package com.bratetix.onetwo.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseDialog;

/**
 * Asks where a picture comes from: the camera or the album.
 */
public class PhotoChooseDialog extends BaseDialog {

    public interface OnChooseListener {
        void onTakePhoto();

        void onChoosePhoto();
    }

    private View tv_takephoto;
    private View tv_choosephoto;
    private View tv_cancel;
    private OnChooseListener listener;

    public PhotoChooseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_photochoose);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        tv_takephoto = findViewById(R.id.tv_takephoto);
        tv_choosephoto = findViewById(R.id.tv_choosephoto);
        tv_cancel = findViewById(R.id.tv_cancel);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        tv_takephoto.setOnClickListener(this);
        tv_choosephoto.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initWindow(1.0f, 0, Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.tv_takephoto) {
            listener.onTakePhoto();
        } else if (v.getId() == R.id.tv_choosephoto) {
            listener.onChoosePhoto();
        }
    }

    public void setOnChooseListener(OnChooseListener listener) {
        this.listener = listener;
    }
}
