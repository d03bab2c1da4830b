/*
 * A square avatar made of two stacked children: a full-size XfermodeImageView for the picture and
 * a small ImageView badge pinned to the bottom-right corner. The size comes from styled attributes
 * read in the constructor, or from later calls to setSize, which scales the badge from the avatar
 * size. The badge is shown from a URL, a numeric level, or an expiry time, and each path ends in
 * showing or hiding that one view.
 */
package com.bratetix.onetwo.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.BitmapCache;
import com.bratetix.onetwo.api.ImageLoader;

import lib.shapeview.xfer.XfermodeImageView;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

public class AvatarView extends RelativeLayout {
    private XfermodeImageView avatarImage;
    /**
     * These are pixel sizes from the attributes. With the one-argument constructor loadAttributes
     * never runs, so both stay 0 until setSize is called.
     */
    private int width;
    private int height;
    private ImageView vipImage;

    public AvatarView(Context context) {
        super(context);
        initViews();
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0, 0);
        initViews();
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr, 0);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Indexes 3 and 4 of this styleable are read as pixel dimensions, and missing attributes
        // give 0. Every constructor calls this before initViews, so the values are ready for the
        // setSize call there.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ConstraintSet, defStyleAttr, defStyleRes);
        width = typedArray.getDimensionPixelSize(3, 0);
        height = typedArray.getDimensionPixelSize(4, 0);
        typedArray.recycle();// 回收
    }

    private void initViews() {
        avatarImage = new XfermodeImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(avatarImage, params);
        avatarImage.setBackgroundResource(R.drawable.default_shape_round);

        vipImage = new ImageView(getContext());
        // The 20×20 px size is only a placeholder; setSize at the end of initViews replaces it.
        params = new LayoutParams(20, 20);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(ALIGN_PARENT_RIGHT);
        addView(vipImage, params);
        vipImage.setVisibility(INVISIBLE);

        setSize(width, height);
    }


    public void setSize(int swidth, int sheight) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // While the constructor runs, the view has no parent yet, so getLayoutParams is null and a
        // MATCH_PARENT params object is made just to carry the new width and height.
        if (params == null) {
            params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
        }
        params.width = swidth;
        params.height = sheight;
        setLayoutParams(params);


        ViewGroup.LayoutParams params1 = avatarImage.getLayoutParams();
        params1.width = swidth;
        params1.height = sheight;
        avatarImage.setLayoutParams(params1);


        ViewGroup.LayoutParams params2 = vipImage.getLayoutParams();
        // The badge is one third of the avatar, capped at 18 dp. For example, a 90 px avatar gives
        // 30 px; at a density where 18 dp is 27 px, the cap makes it 27 px.
        params2.width = swidth / 3;
        params2.height = sheight / 3;
        int maxVipSize = DisplayUtil.dpToPx(18.0F, getContext());
        if (params2.width > maxVipSize) {
            params2.width = maxVipSize;
        }
        if (params2.height > maxVipSize) {
            params2.height = maxVipSize;
        }
        vipImage.setLayoutParams(params2);
    }


    public void setAvatarUrl(String url) {
        ImageLoader.loadOriginal(getContext(), avatarImage, url);
    }

    public void setVipUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            vipImage.setVisibility(INVISIBLE);
        } else {
            vipImage.setVisibility(VISIBLE);
            ImageLoader.loadOriginal(getContext(), vipImage, url);
        }

    }

    public void setVipLevel(int level) {
        // Zero or negative levels hide the badge. Levels 1, 2 and 3 select their own drawables.
        if (level <= 0) {
            vipImage.setVisibility(INVISIBLE);
        } else {
            vipImage.setVisibility(VISIBLE);
            if (level == 1) {
                vipImage.setImageBitmap(BitmapCache.getBitmap(R.drawable.vip1));
            } else if (level == 2) {
                vipImage.setImageBitmap(BitmapCache.getBitmap(R.drawable.vip2));
            } else if (level == 3) {
                vipImage.setImageBitmap(BitmapCache.getBitmap(R.drawable.vip3));
            } else {
                // Any level above 3 falls back to the level-1 drawable.
                vipImage.setImageBitmap(BitmapCache.getBitmap(R.drawable.vip1));
            }
        }
    }

    public void setVipLevel(String level) {
        try {
            // Integer.valueOf throws NumberFormatException for null or non-numeric text, which
            // routes to -1 and hides the badge.
            int i_level = Integer.valueOf(level);
            setVipLevel(i_level);
        } catch (NumberFormatException e) {
            setVipLevel(-1);
        }
    }

    public void setVipTime(String endtime) {
        try {
            long endtimel = Long.valueOf(endtime);
            if (endtimel > 0) {
                // The current time is divided by 1000 before comparing it with endtime. If the
                // result is still below endtime, the level-1 badge shows; otherwise it is hidden.
                long nowl = DateUtil.currentTimeMillis() / 1000;
                if (nowl < endtimel) {
                    setVipLevel(1);
                } else {
                    setVipLevel(0);
                }
            } else {
                setVipLevel(0);
            }

        } catch (NumberFormatException e) {
            // Null or non-numeric endtime lands here and hides the badge, as 0 or negative values
            // do.
            setVipLevel(0);
        }
    }

}
