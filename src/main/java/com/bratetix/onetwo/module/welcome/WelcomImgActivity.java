/*
 * Shows the launcher image for a short countdown, then opens Main2Activity. The picpath extra is
 * reduced to its last segment and looked up under StoragePaths.pictureDir. If that file exists, a
 * worker thread decodes it and runs a per-second countdown; onLoadBitmap sizes the image to cover
 * the screen and onTimeNotify writes each TimeData value into the skip label. If the file is
 * missing, a download into that path starts and the screen is left at once. nextActivity is the
 * single exit, and isExited both makes it run only once and stops the countdown.
 */
package com.bratetix.onetwo.module.welcome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.StoragePaths;
import com.bratetix.onetwo.module.main.Main2Activity;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.okhttp.simple.HttpCallback;
import lib.util.BitmapLoader;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WelcomImgActivity extends BaseActivity {//定义一个Activity WelcomImgActivity并继承与BaseActivity
    private String mLauncherImg;//启动图地址
    private ImageView iv_welcome;//用于装图片
    /**
     * Decremented by the loader thread and ends at -1 when the countdown runs out.
     */
    private int delayTime= 3;//提供变量 延迟时间
    private ExecutorService mExecutorService;
    private BitmapData bitmapData;
    private TimeData timeData;
    private TextView tv_skip;//用于跳过
    private String txt="";
    /**
     * Once true, the countdown loop stops at its next check and later nextActivity calls return at
     * once.
     */
    private volatile boolean isExited = false;
    private boolean mDestroyed = false;
    public static void startFrom(Context context, Intent intent)//启动此Activity，可传入带参数的intent
    {
        if (intent == null) {
            intent = new Intent(context, WelcomImgActivity.class);
        } else {
            intent.setClass(context, WelcomImgActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {//系统调用
        setContentView(R.layout.activity_welcomimg);
    }

    @Override
    protected void onGetIntent(Intent intent) {//启动时调用
        super.onGetIntent(intent);//用来检索当前启动此活动的意图
        mLauncherImg = intent.getStringExtra("picpath");//intent里获取字符串值
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {//创建此活动时调用
        EventBus.getDefault().register(this);//在EventBus里注册
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        txt=getResources().getString(R.string.Welcome_txt_1);//返回相对应 values-**-…… getResources 获取来自其软件包的资源  getString 获取字符串数值
        // Without a path there is nothing to show, so the screen is skipped immediately.
        if (TextUtils.isEmpty(mLauncherImg)) {//看图片是否为空
            nextActivity();
            return;
        }
        String[] imgNames = mLauncherImg.split("/");//路径按/割断
        // For a path such as a/b/c.png the local name is c.png, and a path without a slash is used
        // whole. Different paths that end in the same name share one cached file.
        String imgName = imgNames[imgNames.length - 1];//取最后一段作为图片名
        File file = new File(StoragePaths.pictureDir + imgName);
        if (file.exists()) {//如果存在这个图片
            loadBitmap(file.getAbsolutePath());//加载本地图片
        } else {
            HttpClient.getInstance().downloadAsync(mLauncherImg, file.getAbsolutePath(), new HttpCallback());//网络图片在本地不存在且进入了WelcomImgActivity启动页面 则把 网络图片存入本地
            nextActivity();//直接下一步   在下一次进入app时有本地存在的图片
        }
    }

    private void loadBitmap(final String path) {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();//创建线程池
        }
        mExecutorService.submit(new Runnable() {//处理事件
            @Override
            public void run() {
                // The decoded bitmap is kept in bitmapData and reused while it is still valid, so
                // a repeated call does not decode the file again.
                final BitmapData data;
                synchronized (WelcomImgActivity.this) {
                    if (mDestroyed) {
                        return;
                    }
                    if (bitmapData == null) {
                        bitmapData = new BitmapData();
                    }
                    data = bitmapData;
                }
                Bitmap bitmap = data.bitmap;
                if (bitmap==null||bitmap.isRecycled()) {//如果为空或被回收
                    bitmap = BitmapLoader.decodeFile(path);// BitmapLoader 加载位图
                    synchronized (WelcomImgActivity.this) {
                        if (mDestroyed) {
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            return;
                        }
                        data.bitmap=bitmap;//将bitmap存入bitmapData
                    }
                }
                if(timeData==null)//如果时间为空
                {
                    timeData=new TimeData();
                }
                timeData.time=String.valueOf(delayTime);
                EventBus.getDefault().post(data);
                // With delayTime 3 the loop sleeps four times, setting timeData.time to 3, 2, 1
                // and 0 about a second apart and handing each value to the EventBus call. It exits
                // with delayTime at -1, so the screen lasts about four seconds.
                while (delayTime >= 0 && !isExited)//计时
                {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    timeData.time=String.valueOf(delayTime);//timeData时间存放值 更换
                    EventBus.getDefault().post(timeData);
                    delayTime--;//自减
                }
                // This is reached whether the countdown ran out or the screen was already left by
                // skip; in the second case isExited returns at once. The interrupt from onDestroy
                // ends the task before it.
                nextActivity();//计时结束或已退出后执行下一步
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadBitmap(BitmapData data) {//在activity中订阅事件，通过@Subscribe注解来声明
        if(data==null)
        {
            return;
        }
        Bitmap bitmap = data.bitmap;//等于load加载的位图赋值
        if(bitmap!=null&&!bitmap.isRecycled())
        {
            iv_welcome.setImageBitmap(bitmap);//设置位图显示
            float screenWidth = DisplayUtil.getDisplayMetrics(this).widthPixels;//屏幕的宽像素
            float screenHeight = DisplayUtil.getDisplayMetrics(this).heightPixels;//屏幕的高像素
            float imgWidth = bitmap.getWidth();//图片的宽像素
            float imgHeight = bitmap.getHeight();//图片的高像素
            // The image is sized to cover the screen and overflows it on one axis. On a 1080x1920
            // screen, a 1080x1600 image scales to height 1600 < 1920, so the view becomes
            // 1296x1920. A 720x1600 image scales to height 2400, so the view becomes 1080x2400.
            float scaleHeight = (screenWidth / imgWidth) * imgHeight;
            if (scaleHeight < screenHeight) {//按屏幕宽缩放后的高小于屏幕高
                iv_welcome.getLayoutParams().width = (int) ((screenHeight / imgHeight) * imgWidth);
                iv_welcome.getLayoutParams().height = (int) screenHeight;
            } else {//按屏幕宽缩放后的高不小于屏幕高
                iv_welcome.getLayoutParams().width = (int) screenWidth;
                iv_welcome.getLayoutParams().height = (int) scaleHeight;
            }

        }

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimeNotify(TimeData data) {//在activity中订阅事件，通过@Subscribe注解来声明
        if(data==null)
        {
            return;
        }
        tv_skip.setText(txt+" "+data.time);//跳过显示
    }

    @Override
    protected void onDestroy() {//Activity销毁时，回收Bitmap
        // The executor is stopped before the shared bitmap is recycled and bitmapData is cleared.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        synchronized (this) {
        mDestroyed = true;
        if(bitmapData!=null)
        {
            Bitmap bitmap = bitmapData.bitmap;
            if(bitmap!=null&&!bitmap.isRecycled())
            {
                bitmap.recycle();
            }
            bitmapData=null;
        }
        }
        EventBus.getDefault().unregister(this);//在EventBus里注销
        super.onDestroy();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_welcome = (ImageView) findViewById(R.id.iv_welcome);//在activity中获取layout中相应的id
        tv_skip = (TextView) findViewById(R.id.tv_skip);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        tv_skip.setOnClickListener(this);//点击监听器
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_skip)
        {
            nextActivity();
        }
    }

    /**
     * Callers are afterOnCreate, the countdown thread and the skip click; only the first call
     * starts Main2Activity and finishes this screen.
     */
    private void nextActivity() {
        synchronized (this) {
            if (isExited) {
                return;
            }
            isExited=true;
        }
        Main2Activity.startFrom(this, null);//跳转到主页面
        finish();
    }

    @Override
    public void onBackPressed() {//处理回退按钮
        // Back goes through App.exitApplication(false) instead of the default handling.
        App.getApp().exitApplication(false);
    }
}
