/*
 * A horizontal strip of up to three text tags, sized from one base dimension. setSize derives each
 * tag's height, margin, padding and text size from that base as fixed fractions. setYingXiang
 * fills the tags from a list in order, gives each a distinct drawable picked at random from
 * thirteen, and hides the tags it has no item for.
 */
package com.bratetix.onetwo.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.pojo.home.YingXiang;

import java.util.ArrayList;
import java.util.Random;

public class BiaoQianView extends LinearLayout {
    private TextView tagView1;
    private int tagMargin;
    private int textColor;
    private TextView tagView2;
    private TextView tagView3;
    /**
     * This is the base size in pixels, read from styleable index 4, with 0 if absent. Every size
     * in setSize is a fraction of it.
     */
    private int padding;

    public BiaoQianView(Context context) {
        super(context);
        initViews();
    }

    public BiaoQianView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0, 0);
        initViews();
    }

    public BiaoQianView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr, 0);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BiaoQianView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ConstraintSet, defStyleAttr, defStyleRes);
        padding = typedArray.getDimensionPixelSize(4, 0);
        typedArray.recycle();// 回收
    }

    private void initViews() {
        textColor = Color.parseColor("#ffffff");
        setGravity(Gravity.CENTER_VERTICAL);
        // One LayoutParams instance is passed to all three addView calls, so the tags share it. A
        // change meant for one tag would apply to all three.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        //tag1
        tagView1 = new TextView(getContext());
        addView(tagView1, params);
        tagView1.setTextColor(textColor);
        tagView1.setGravity(Gravity.CENTER);
        //tag2
        tagView2 = new TextView(getContext());
        addView(tagView2, params);
        tagView2.setTextColor(textColor);
        tagView2.setGravity(Gravity.CENTER);
        //tag3
        tagView3 = new TextView(getContext());
        addView(tagView3, params);
        tagView3.setTextColor(textColor);
        tagView3.setGravity(Gravity.CENTER);

        setSize(padding);
    }

    public void setSize(int spadding) {
        // Everything scales from spadding. For example, with 40 px the margin and side padding are
        // 10, the height is 28 and the text size is 16 px.
        tagMargin = (int) (spadding * 0.25f);

        LayoutParams params = (LayoutParams) tagView1.getLayoutParams();
        // The params are changed in place without calling setLayoutParams. This call from
        // initViews happens before the first layout pass, which then picks the values up.
        params.height = (int) (spadding * 0.7f);
        params.leftMargin = tagMargin;

        params = (LayoutParams) tagView2.getLayoutParams();
        params.height = (int) (spadding * 0.7f);
        params.leftMargin = tagMargin;

        params = (LayoutParams) tagView3.getLayoutParams();
        params.height = (int) (spadding * 0.7f);
        params.leftMargin = tagMargin;

        tagView1.setPadding(tagMargin, 0, tagMargin, 0);
        tagView2.setPadding(tagMargin, 0, tagMargin, 0);
        tagView3.setPadding(tagMargin, 0, tagMargin, 0);

        tagView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, spadding * 0.4f);
        tagView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, spadding * 0.4f);
        tagView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, spadding * 0.4f);

    }

    public void setYingXiang(ArrayList<YingXiang> yingXiangs) {
        if (yingXiangs == null || yingXiangs.size() == 0) {
            // INVISIBLE, not GONE, so the strip keeps its space in the parent's layout when there
            // are no tags.
            setVisibility(INVISIBLE);
        } else {
            int[] rd_bgids = randomTagBackgrounds();
            int size = yingXiangs.size();
            // Inside this branch the list holds at least one item, so this test always passes. It
            // keeps the three blocks alike.
            if (size >= 1) {
                tagView1.setBackgroundResource(rd_bgids[0]);
                tagView1.setVisibility(VISIBLE);
                tagView1.setText(yingXiangs.get(0).name);
            }
            if (size >= 2) {
                tagView2.setBackgroundResource(rd_bgids[1]);
                tagView2.setVisibility(VISIBLE);
                tagView2.setText(yingXiangs.get(1).name);
            } else {
                // With a single item, the third tag is hidden here too, and again below.
                tagView2.setVisibility(GONE);
                tagView3.setVisibility(GONE);
            }
            // Items past the third are ignored.
            if (size >= 3) {
                tagView3.setBackgroundResource(rd_bgids[2]);
                tagView3.setVisibility(VISIBLE);
                tagView3.setText(yingXiangs.get(2).name);
            } else {
                tagView3.setVisibility(GONE);
            }
            setVisibility(VISIBLE);
        }
    }

    /**
     * This picks three different drawables from the thirteen tag shapes, in random order.
     */
    private int[] randomTagBackgrounds() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(R.drawable.shape_tag_1_on);
        list.add(R.drawable.shape_tag_2_on);
        list.add(R.drawable.shape_tag_3_on);
        list.add(R.drawable.shape_tag_4_on);
        list.add(R.drawable.shape_tag_5_on);
        list.add(R.drawable.shape_tag_6_on);
        list.add(R.drawable.shape_tag_7_on);
        list.add(R.drawable.shape_tag_8_on);
        list.add(R.drawable.shape_tag_9_on);
        list.add(R.drawable.shape_tag_10_on);
        list.add(R.drawable.shape_tag_11_on);
        list.add(R.drawable.shape_tag_12_on);
        list.add(R.drawable.shape_tag_13_on);
        int[] backgrounds = new int[3];

        Random random = new Random();
        // Each bound equals the list's size at the time of its remove. After one removal 12 remain
        // and after two 11 remain, so no index goes out of range and no drawable repeats. For
        // example, r1=12, r2=0, r3=0 remove shapes 13, 1 and 2.
        int r1 = random.nextInt(13);
        int r2 = random.nextInt(12);
        int r3 = random.nextInt(11);
        backgrounds[0] = list.remove(r1);
        backgrounds[1] = list.remove(r2);
        backgrounds[2] = list.remove(r3);

        return backgrounds;

    }
}
