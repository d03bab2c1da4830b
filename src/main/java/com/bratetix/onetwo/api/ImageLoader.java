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
                    .a(imageUrl)
                    .a(DiskCacheStrategy.RESULT)
                    .a(view);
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
                    .a(new CallStreamLoader(new CallStreamLoader.CallFactory() {
                        @Override
                        public okhttp3.e createCall(String url) {
                            return HttpClient
                                    .getInstance()
                                    .getCall(url, null);
                        }
                    }))
                    .a(imageUrl)
                    .i()
                    .a(new com.bumptech.glide.load.f[]{new jp.wasabeef.glide.transformations.d(context)})
                    .b(width, height)
                    .a(view);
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
                    .a(new CallStreamLoader(new CallStreamLoader.CallFactory() {
                        @Override
                        public okhttp3.e createCall(String url) {
                            return HttpClient
                                    .getInstance()
                                    .getCall(url, null);
                        }
                    }))
                    .a(imageUrl)
                    .e(width, height)
                    .a(DiskCacheStrategy.SOURCE)
                    .a(view);
        } catch (Exception e) {

        }
    }

    public static void loadOriginal(Object objContext, ImageView view, String imageUrl) {
        try {
            Log.d("tag_pic", imageUrl);
            with(objContext)
                    .a(new CallStreamLoader(new CallStreamLoader.CallFactory() {
                        @Override
                        public okhttp3.e createCall(String url) {
                            return HttpClient
                                    .getInstance()
                                    .getCall(url, null);
                        }
                    }))
                    .a(imageUrl)
                    .a(DiskCacheStrategy.SOURCE)
                    .a(view);
        } catch (Exception e) {

        }
    }

    /**
     * dd gets download progress through getCall; listener is handed to Glide unchanged.
     */
    public static void loadWithProgress(final Object objContext, final ImageView view, final String imageUrl, HttpCallback dd, com.bumptech.glide.request.e listener) {
        try {
            Log.d("tag_pic", imageUrl);
            final HttpCallback delegate = dd;
            with(objContext)
                    .a(new CallStreamLoader(new CallStreamLoader.CallFactory() {
                        @Override
                        public okhttp3.e createCall(String url) {
                            return HttpClient
                                    .getInstance()
                                    .getCall(url, delegate);
                        }
                    }))
                    .a(imageUrl)
                    .a(DiskCacheStrategy.SOURCE)//是否把下载后的图片放入磁盘
                    .a(listener)
                    .a(view);
        } catch (Exception e) {

        }
    }

    /**
     * Unlike loadResized, the image is not fetched through HttpClient, so no progress hooks apply.
     */
    public static void loadResizedSource(Object objContext, ImageView view, int width, int height, String imageUrl) {
        try {
            with(objContext)
                    .a(imageUrl)
                    .e(width, height)
                    .a(DiskCacheStrategy.SOURCE)
                    .a(view);
        } catch (Exception e) {

        }
    }

    public static void loadSource(Object objContext, ImageView view, String imageUrl) {
        try {
            with(objContext)
                    .a(imageUrl)
                    .a(DiskCacheStrategy.SOURCE)
                    .a(view);
        } catch (Exception e) {

        }
    }

    /**
     * NONE: the drawable already ships with the app, so no disk copy is kept.
     */
    public static void loadResource(Object objContext, ImageView view, @DrawableRes int resId) {
        try {
            with(objContext)
                    .a(resId)
                    .a(DiskCacheStrategy.NONE)
                    .a(view);
        } catch (Exception e) {

        }
    }

    public static void loadWithListener(Object objContext, ImageView view, String imageUrl, com.bumptech.glide.request.e listener) {
        try {
            with(objContext)
                    .a(imageUrl)
                    .a(DiskCacheStrategy.RESULT)
                    .a(listener)
                    .a(view);
        } catch (Exception e) {

        }
    }
}
