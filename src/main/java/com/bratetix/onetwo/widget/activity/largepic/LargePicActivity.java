package com.bratetix.onetwo.widget.activity.largepic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.BaseActivity;

import java.util.ArrayList;

/**
 * Shows pictures full screen, one page each, starting at extra "position" of extra "list"
 * (an ArrayList of PicItem); a tap closes it.
 */
public class LargePicActivity extends BaseActivity {

    private ViewPager vp_pic;
    private TextView tv_index;
    private ArrayList<PicItem> list;
    private int position;

    public static void startFrom(Context context, Intent intent) {
        intent.setClass(context, LargePicActivity.class);
        context.startActivity(intent);
    }

    public static void startFrom(Context context, int position, ArrayList<PicItem> list) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("list", list);
        startFrom(context, intent);
    }

    /**
     * One picture, by url or local path.
     */
    public static void startFrom(Context context, String path) {
        PicItem item = new PicItem();
        item.large = path;
        item.thum = path;
        ArrayList<PicItem> list = new ArrayList<>();
        list.add(item);
        startFrom(context, 0, list);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onGetIntent(Intent intent) {
        list = (ArrayList<PicItem>) intent.getSerializableExtra("list");
        if (list == null) {
            list = new ArrayList<>();
        }
        position = intent.getIntExtra("position", 0);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_largepic);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        vp_pic = (ViewPager) findViewById(R.id.vp_pic);
        tv_index = (TextView) findViewById(R.id.tv_index);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        vp_pic.setAdapter(new PicAdapter());
        vp_pic.setCurrentItem(position);
        showIndex(position);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        vp_pic.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    private void showIndex(int position) {
        tv_index.setText((position + 1) + "/" + list.size());
    }

    private class PicAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(LargePicActivity.this);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader.loadSource(LargePicActivity.this, imageView, list.get(position).large);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
