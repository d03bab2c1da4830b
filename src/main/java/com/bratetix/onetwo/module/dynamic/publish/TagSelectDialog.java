/*
 * A dialog that shows a wheel of TagItem names for choosing a tag. The caller must call setTags
 * with a non-empty list before the data step runs, because onInitViews takes tags.get(0) as the
 * initial selection. Every later wheel change updates selectedTag and goes straight to the
 * OnTagSelectListener, without a confirm button. Dismissal for any reason calls onDismiss2.
 */
package com.bratetix.onetwo.module.dynamic.publish;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseDialog;
import com.bratetix.onetwo.pojo.common.TagItem;

import java.util.ArrayList;

import lib.wheelview.one.adapter.BaseWheelAdapter;
import lib.wheelview.one.widget.WheelItemView;
import lib.wheelview.one.widget.WheelView;

public class TagSelectDialog extends BaseDialog {
    private WheelView wheelView;
    /**
     * Supplied by setTags. It must be non-null and non-empty when onInitViews runs, or get(0)
     * throws.
     */
    private ArrayList<TagItem> tags;
    /**
     * The current pick; it starts as the first tag and is replaced on each wheel change.
     */
    private TagItem selectedTag;
    private OnTagSelectListener listener;

    public TagSelectDialog(@NonNull Context context) {
        super(context);
    }

    public TagSelectDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected TagSelectDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_publish_tag);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {

        wheelView.setWheelSize(5);
        wheelView.setWheelAdapter(new TagAdapter(getOwnerContext()));
        wheelView.setWheelData(tags);
        // The initial selection is set directly; only later wheel changes pass through the
        // listener below.
        selectedTag = tags.get(0);
        wheelView.setSelection(0);

        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = getContext().getResources().getColor(R.color.transparent);
        style.selectedTextColor=getContext().getResources().getColor(R.color.tag_select_on);
        wheelView.setStyle(style);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        wheelView = (WheelView) findViewById(R.id.wv_tag);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        super.afterOnCreate(savedInstanceState);
        // Passes Gravity.BOTTOM so the window is placed at the bottom of the screen.
        initWindow(1, 0, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        wheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<TagItem>() {
            @Override
            public void onItemSelected(int poisition, TagItem o) {
                // Each change replaces selectedTag and, when a listener is set, reports it
                // immediately.
                selectedTag = o;
                if (listener != null) {
                    listener.onTagSelected(selectedTag);
                }
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Fires on every dismissal, whatever the cause, so the caller can tell when
                // picking ends.
                if (listener != null) {
                    listener.onDismiss2();
                }
            }
        });
    }

    private class TagAdapter extends BaseWheelAdapter<TagItem> {

        private Context context;

        public TagAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getItemView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled view when one is given. Only this adapter creates views for the
            // wheel, so the cast to WheelItem holds.
            if (view == null) {
                view = new WheelItemView(context);
            }
            ((WheelItemView) view).setText(getItem(i).name);
            return view;
        }
    }

    public void setTags(ArrayList<TagItem> tags) {
        this.tags = tags;
    }

    public void setListener(OnTagSelectListener listener) {
        this.listener = listener;
    }

    /**
     * A class with empty default methods, so callers override only the callbacks they need.
     */
    public static class OnTagSelectListener{
        public void onTagSelected(TagItem item){}
        public void onDismiss2(){}
    }
}
