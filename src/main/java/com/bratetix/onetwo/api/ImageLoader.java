package com.bratetix.onetwo.api;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import lib.glide.CallStreamLoader;
import lib.glide.base.GlideLoader;
import lib.okhttp.simple.HttpCallback;

/**
 * Static wrappers over GlideLoader. Every method swallows exceptions, so a load that fails during
 * setup is silent to the caller.
 */
public class ImageLoader extends GlideLoader {

    /**
     * RESULT keeps the transformed image on disk rather than the downloaded source.
     */
    public static void loadImage(Object objContext, ImageView view, String imageUrl) {
        try {
            with(objContext)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(view);
        } catch (Exception e) {

        }
    }

    /**
     * Fetched through HttpClient.getCall, so no headers or common params are sent. With a null
     * callback, no progress is reported.
     */
    public static void loadThumbnail(Context context, ImageView view, int width, int height, String imageUrl) {
        try {
            Log.d("tag_pic", imageUrl);
            with(context)
                    .using(new CallStreamLoader(new CallStreamLoader.CallFactory() {
                        @Override
                        public okhttp3.Call createCall(String url) {
                            return HttpClient
                                    .getInstance()
                                    .getCall(url, null);
                        }
                    }))
                    .load(imageUrl)
                    .asBitmap()
                    .transform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropSquareTransformation(context)})
                    .override(width, height)
                    .into(view);
        } catch (Exception e) {

        }
    }

    /**
     * SOURCE keeps the downloaded original on disk, so other sizes can be made from it without
     * fetching again.
     */
    public static void loadResized(Object objContext, ImageView view, int width, int height, String imageUrl) {
        try {
            Log.d("tag_pic", imageUrl);
            with(objContext)
                    .using(new CallStreamLoader(new CallStreamLoader.CallFactory() {
                        @Override
                        public okhttp3.Call createCall(String url) {
                            return HttpClient
                                    .getInstance()
                                    .getCall(url, null);
                        }
                    }))
                    .load(imageUrl)
                    .override(width, height)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(view);
        } catch (Exception e) {

        }
    }

    public static void loadOriginal(Object objContext, ImageView view, String imageUrl) {
        try {
            Log.d("tag_pic", imageUrl);
            with(objContext)
                    .using(new CallStreamLoader(new CallStreamLoader.CallFactory() {
                        @Override
                        public okhttp3.Call createCall(String url) {
                            return HttpClient
                                    .getInstance()
                                    .getCall(url, null);
                        }
                    }))
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(view);
        } catch (Exception e) {

        }
    }

    /**
     * dd gets download progress through getCall; listener is handed to Glide unchanged.
     */
    public static void loadWithProgress(final Object objContext, final ImageView view, final String imageUrl, HttpCallback dd, com.bumptech.glide.request.RequestListener listener) {
        try {
            Log.d("tag_pic", imageUrl);
            final HttpCallback delegate = dd;
            with(objContext)
                    .using(new CallStreamLoader(new CallStreamLoader.CallFactory() {
                        @Override
                        public okhttp3.Call createCall(String url) {
                            return HttpClient
                                    .getInstance()
                                    .getCall(url, delegate);
                        }
                    }))
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)//是否把下载后的图片放入磁盘
                    .listener(listener)
                    .into(view);
        } catch (Exception e) {

        }
    }

    /**
     * Unlike loadResized, the image is not fetched through HttpClient, so no progress hooks apply.
     */
    public static void loadResizedSource(Object objContext, ImageView view, int width, int height, String imageUrl) {
        try {
            with(objContext)
                    .load(imageUrl)
                    .override(width, height)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(view);
        } catch (Exception e) {

        }
    }

    public static void loadSource(Object objContext, ImageView view, String imageUrl) {
        try {
            with(objContext)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(view);
        } catch (Exception e) {

        }
    }

    /**
     * NONE: the drawable already ships with the app, so no disk copy is kept.
     */
    public static void loadResource(Object objContext, ImageView view, @DrawableRes int resId) {
        try {
            with(objContext)
                    .load(resId)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(view);
        } catch (Exception e) {

        }
    }

    public static void loadWithListener(Object objContext, ImageView view, String imageUrl, com.bumptech.glide.request.RequestListener listener) {
        try {
            with(objContext)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .listener(listener)
                    .into(view);
        } catch (Exception e) {

        }
    }
}
