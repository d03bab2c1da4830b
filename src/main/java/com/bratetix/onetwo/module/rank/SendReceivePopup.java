/*
 * A popup with send and receive choices: a tap reports the chosen type code and its label text to
 * the registered OnSelectListener, then closes the popup. initData loads the two labels from
 * string resources, findViews binds the two TextViews and initListeners routes their clicks to
 * onClick.
 */
package com.bratetix.onetwo.module.rank;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseView;

public class SendReceivePopup extends BaseView {

    /**
     * These type codes reach OnSelectListener.onSelected, and the label text is passed alongside
     * them.
     */
    public static final int SEND_TYPE=0;
    public static final int RECEIVE_TYPE=1;
    private TextView tvSend;
    private TextView tvReceive;
    private OnSelectListener callback;
    private String sendText;
    private String receiveText;


    public SendReceivePopup(Context context) {
        super(context);
    }


    @Override
    protected void afterInit() {

    }

    @Override
    public void initWindow() {
        setWindowAlpha(1.0F);
    }

    @Override
    protected void initLayout() {
        setContentLayout(R.layout.pop_sendreceive);
    }

    @Override
    protected void findViews(View contentView) {
        tvSend = (TextView) contentView.findViewById(R.id.tv_send);
        tvReceive = (TextView) contentView.findViewById(R.id.tv_receive);
    }

    @Override
    protected void initListeners() {
        tvSend.setOnClickListener(this);
        tvReceive.setOnClickListener(this);
    }

    /**
     * With no callback set, a tap only closes the popup; dismiss runs after every click,
     * whichever view it came from.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                if (callback != null) {
                    callback.onSelected(SEND_TYPE, sendText);
                }
                break;
            case R.id.tv_receive:
                if (callback != null) {
                    callback.onSelected(RECEIVE_TYPE, receiveText);
                }
                break;

        }
        dismiss();
    }


    @Override
    protected void initData() {
        // The labels stay null until this runs, so onSelected receives null text if it is
        // triggered earlier.
        sendText=getContext().getResources().getString(R.string.Rank_txt_1);
        receiveText=getContext().getResources().getString(R.string.Rank_txt_2);

    }


    public interface OnSelectListener {
        public void onSelected(int type, String text);
    }

    public void setCallback(OnSelectListener callback) {
        this.callback = callback;
    }

}
