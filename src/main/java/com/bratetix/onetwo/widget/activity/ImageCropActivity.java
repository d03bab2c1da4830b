package com.bratetix.onetwo.widget.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lib.util.DateUtil;

/**
 * Crops the picture at extra "picpath" to the live cover's 250:310 shape (its centre) and returns
 * the saved JPEG's path under "picpath" with RESULT_OK.
 */
public class ImageCropActivity extends BaseActivity {

    private static final int COVER_WIDTH = 500;
    private static final int COVER_HEIGHT = 620;
    private static final int MAX_DECODE_SIZE = 1280;

    private ImageView iv_pic;
    private View tv_cancel;
    private View tv_confirm;
    private String picPath;
    private Bitmap bitmap;

    @Override
    protected void onGetIntent(Intent intent) {
        picPath = intent.getStringExtra("picpath");
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_imagecrop);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_confirm = findViewById(R.id.tv_confirm);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        bitmap = picPath == null ? null : decode(picPath);
        if (bitmap == null) {
            showToastShort(getResources().getString(R.string.Util_crop_fail));
            finish();
            return;
        }
        iv_pic.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            String path = crop();
            if (path == null) {
                showToastShort(getResources().getString(R.string.Util_crop_fail));
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("picpath", path));
        }
        finish();
    }

    /**
     * Decodes at most MAX_DECODE_SIZE pixels on the longer side.
     */
    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private String crop() {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = Math.min(w, h * COVER_WIDTH / COVER_HEIGHT);
        int cropH = cropW * COVER_HEIGHT / COVER_WIDTH;
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
        if (cropW > COVER_WIDTH) {
            cropped = Bitmap.createScaledBitmap(cropped, COVER_WIDTH, COVER_HEIGHT, true);
        }
        File file = new File(StoragePaths.tempDir + "crop_" + DateUtil.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
