package com.bratetix.onetwo.module.dynamic.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratetix.onetwo.api.HttpClient;

import java.io.File;

/**
 * Publishes the clip RecordVideoActivity recorded: the publish screen with the video in place of
 * the pictures, sent as photo_type video_record.
 */
public class PublishVideoActivity extends PublishPicActivity {
    private String mVideoPath;

    public static void startFrom(Context context, String videoPath) {
        Intent intent = new Intent(context, PublishVideoActivity.class);
        intent.putExtra("path", videoPath);
        context.startActivity(intent);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mVideoPath = intent.getStringExtra("path");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        super.afterOnCreate(savedInstanceState);
        iv_add.setVisibility(View.GONE);
        addThumb(mVideoPath);
    }

    @Override
    protected void addMedia(HttpClient.ActionParam param) {
        param.addParam("photo_type", "video_record");
        param.addFile("file", new File(mVideoPath));
    }

    @Override
    protected boolean hasMedia() {
        return true;
    }
}
