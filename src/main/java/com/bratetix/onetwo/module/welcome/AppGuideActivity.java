/*
 * Runs the first-launch guide: three full-screen images in a non-looping banner, followed by
 * WelcomImgActivity. The user leaves either by tapping the third image or by a swipe on the last
 * page that ends without the pager settling; both paths go through nextActivity. The picpath extra
 * received at start is kept only so it can be passed on unchanged. Guide bitmaps are decoded
 * lazily on first bind, cached in fields for later binds, and recycled in onDestroy.
 */
package com.bratetix.onetwo.module.welcome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseBannerAdapter;

import java.util.ArrayList;

import lib.util.BitmapLoader;
import lib.viewpager.banner.ConvenientBanner;
import lib.viewpager.banner.adapter.BaseBannerHolder;

public class AppGuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ConvenientBanner cb_guide;//(存一些图片或广告的轮播)
    private String mLauncherImg;
    /**
     * False from the start of a drag until the pager settles or goes idle. It separates a drag
     * that moved no page from one that did.
     */
    private boolean misScrolled=false;
    private Bitmap guide1,guide2,guide3;
    /**
     * Reusing the caller's intent keeps its extras, such as picpath; only the target class is
     * replaced.
     */
    public static void startFrom(Context context, Intent intent) {//对获得到的值进行一个判断
        if (intent == null) {
            intent = new Intent(context, AppGuideActivity.class);
        } else {
            intent.setClass(context, AppGuideActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {//加载这个Activity的布局
        setContentView(R.layout.activity_appguide);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The banner's data is just the page indices 0 to 2; bindGuide maps each index to its
        // image.
        ArrayList<Integer> drawables = new ArrayList<>();//引导页的序号
        drawables.add(0);
        drawables.add(1);
        drawables.add(2);
        GuideAdapter adapter = new GuideAdapter(this, drawables);
        cb_guide.setPageAdapter(adapter);
        cb_guide.setCanLoop(false);
        cb_guide.setPageIndicatorOrientation(ConvenientBanner.PageIndicatorOrientation.HORIZONTAL);
        //设置小点的位置
        cb_guide.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.BOTTOM, ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        cb_guide.setPointViewVisible(true);
        //设置指示器的选中与不选中的图片
        cb_guide.setPageIndicator(new int[]{R.drawable.shape_indicator_no, R.drawable.shape_indicator_on}, 3);

    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        cb_guide = (ConvenientBanner) findViewById(R.id.cb_guide);//写活动的布局里面获取id
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);//用来检索当前启动此活动的意图
        mLauncherImg = intent.getStringExtra("picpath");//获取Intent中的值
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // States 0, 1 and 2 are the pager's idle, dragging and settling states. Reaching idle on
        // the last page with misScrolled still false means nothing settled since the drag began.
        // Example with three pages: on page 2 a drag gives state 1, then state 0 with current item
        // 2 == 3 - 1, so nextActivity runs. Idle always resets misScrolled to true.
        switch (state) {
            case 0:
                if (cb_guide.getCurrentItem() == cb_guide.getAdapter().getCount() - 1 && !misScrolled) {//在最后一页继续滑动时进入下一个页面
                    nextActivity();
                }
                misScrolled = true;
                break;
            case 1:
                misScrolled = false;
                break;
            case 2:
                misScrolled = true;
                break;

        }
    }

    private void nextActivity()//进入欢迎图页面
    {
        // The new intent carries only picpath; finish() removes the guide so Back cannot return to
        // it.
        Intent intent = new Intent();
        intent.putExtra("picpath", mLauncherImg);
        WelcomImgActivity.startFrom(this, intent);
        finish();
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        cb_guide.setOnPageChangeListener(this);//设置页面切换监听
    }

    @Override
    protected void onDestroy() {
        // Each bitmap is recycled only if it is not already recycled, and the field is then
        // nulled, so a later bind would decode it again.
        if (guide1 != null) {
            if (!guide1.isRecycled()) {
                guide1.recycle();
            }
            guide1 = null;
        }
        if (guide2 != null) {
            if (!guide2.isRecycled()) {
                guide2.recycle();
            }
            guide2 = null;
        }
        if (guide3 != null) {
            if (!guide3.isRecycled()) {
                guide3.recycle();
            }
            guide3 = null;
        }
        super.onDestroy();
    }

    private class GuideAdapter extends BaseBannerAdapter {
        public GuideAdapter(Context mContext, ArrayList<Integer> mDatas) {
            super(mContext, mDatas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_appguide, parent, false);//item的布局使用
        }

        @Override
        public BaseBannerHolder createViewHolder(ViewGroup parent, View convertView, int viewType) {
            return createHolder(parent, convertView, viewType);//容器类用来存放图片
        }

        @Override
        public void onBindViewHolder(BaseBannerHolder holder, int position) {
            GuideViewHolder guideViewHolder = (GuideViewHolder) holder;
            bindGuide(guideViewHolder, position);
        }

        public GuideViewHolder createHolder(ViewGroup parent, View convertView, int viewType) {
            return new GuideViewHolder(convertView);
        }

        /**
         * Decoding happens only while a field is null, so rebinding a page is cheap. Positions
         * other than 0 to 2 leave the holder unchanged.
         */
        public void bindGuide(GuideViewHolder holder, int position) {
            //设置数据
            if (position == 0) {
                if (guide1 == null) {
                    guide1 = BitmapLoader.decodeResource(getResources(), R.drawable.guide1);
                }
                holder.imageView.setImageBitmap(guide1);
                // Pages 0 and 1 clear the listener because a rebound holder would otherwise keep
                // page 2's tap handler.
                holder.imageView.setOnClickListener(null);
            } else if (position == 1) {
                if (guide2 == null) {
                    guide2 = BitmapLoader.decodeResource(getResources(), R.drawable.guide2);
                }
                holder.imageView.setImageBitmap(guide2);
                holder.imageView.setOnClickListener(null);
            } else if (position == 2) {
                if (guide3 == null) {
                    guide3 = BitmapLoader.decodeResource(getResources(), R.drawable.guide3);
                }
                holder.imageView.setImageBitmap(guide3);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nextActivity();
                    }
                });
            }
        }
    }

    private class GuideViewHolder extends BaseBannerHolder {
        public ImageView imageView;

        public GuideViewHolder(View convertView) {
            super(convertView);
            imageView = (ImageView) convertView.findViewById(R.id.iv_img);
        }
    }
}
