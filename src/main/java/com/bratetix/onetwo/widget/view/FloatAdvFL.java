/*
 * A layer of clickable advert images placed over the screen. setAdvList clears the layer and, for
 * each RoomAdv, makes an ImageView. Its width is a fraction of the screen width and its height
 * comes from the image's aspect ratio. It is moved to fractional screen coordinates, clamped so it
 * does not run past the right or bottom edge. Tapping an image opens WebActivity with the advert's
 * link and image.
 */
package com.bratetix.onetwo.widget.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.pojo.room.RoomAdv;
import com.bratetix.onetwo.widget.activity.WebActivity;

import java.util.ArrayList;

import lib.util.DisplayUtil;

public class FloatAdvFL extends FrameLayout {
    /**
     * This holds the list from the latest setAdvList call.
     */
    private ArrayList<RoomAdv> advList;

    public FloatAdvFL(@NonNull Context context) {
        super(context);
    }

    public FloatAdvFL(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatAdvFL(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FloatAdvFL(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setAdvList(ArrayList<RoomAdv> advList) {
        this.advList = advList;
        // Old images are removed first, so each call replaces the layer instead of adding to it.
        removeAllViews();
        int w = DisplayUtil.getDisplayMetrics(getContext()).widthPixels;
        int h = DisplayUtil.getScreenHeight(getContext());
        if (this.advList != null && this.advList.size() != 0) {

            for (final RoomAdv adv : this.advList) {
                String w_scale = adv.img_w_scale;//图片大小占屏幕宽度的比例
                String h_scale = adv.uimgh;//uimgh 图片实际宽/图片实际高
                // Float.valueOf throws on null or non-numeric text, and nothing here catches it,
                // so img_w_scale, uimgh, x and y must all hold numbers.
                float f_w_scale = Float.valueOf(w_scale);
                float f_uimgh = Float.valueOf(h_scale);
                int adv_w = (int) (w * f_w_scale);
                // uimgh is used as width divided by height. With a 1080 px screen, a scale of 0.2
                // and a ratio of 1.2, the image is 216 px wide and 180 px high.
                int adv_h = (int) (adv_w / f_uimgh);
                ImageView imageView = new ImageView(getContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(adv_w, adv_h);
                addView(imageView, params);
                ImageLoader.loadOriginal(getContext(), imageView, adv.img);
                // adv is final for each iteration, so each listener opens its own advert's
                // address.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("url", adv.address);
                        intent.putExtra("sharepic", adv.img);
                        WebActivity.startFrom(getContext(), intent);
                    }
                });

                String x = adv.x;
                String y = adv.y;
                float f_x = Float.valueOf(x);
                float f_y = Float.valueOf(y);
                float tran_x = w * f_x;
                float tran_y = h * f_y;
                // Only the right and bottom edges are clamped. With x of 0.9 on 1080 px, tran_x is
                // 972, and 972+216 exceeds 1080, so it becomes 864.
                if (tran_x + adv_w > w) {//超出屏幕宽时靠右
                   tran_x = w - adv_w;
                }
                if (tran_y + adv_h > h) {//超出屏幕高时靠底
                    tran_y = h - adv_h;
                }
                imageView.setTranslationX(tran_x);
                imageView.setTranslationY(tran_y);
            }
        }
    }

}
