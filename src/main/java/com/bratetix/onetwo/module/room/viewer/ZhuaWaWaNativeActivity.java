/*
 * Shows a live picture stream. On creation it opens a WebSocket to mRoomAddress, sends a JSON play
 * command once connected, and decodes each binary frame into a bitmap. Each frame is stored in the
 * single shared BitmapData and posted through EventBus; onBitmap then shows it in iv_video on the
 * main thread. onDestroy sets isDestroying, closes an open socket, unregisters from EventBus and
 * recycles the last bitmap.
 */
package com.bratetix.onetwo.module.room.viewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.websocket.client.WebSocketClient;
import com.bratetix.websocket.drafts.WebSocketDraft;
import com.bratetix.websocket.handshake.Handshake;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhuaWaWaNativeActivity extends BaseActivity {
    private static final String TAG = "ZhuaWaWaNativeActivity";

    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, ZhuaWaWaNativeActivity.class);
        } else {
            intent.setClass(context, ZhuaWaWaNativeActivity.class);
        }
        context.startActivity(intent);
    }

    private ImageView iv_video;
    private WebSocketClient mWebSocketClient;
    /**
     * Set true only when onDestroy starts. onClose reads it to tell a close made by onDestroy from
     * any other close, and onOpen reads it to close a socket that connects after onDestroy.
     */
    private volatile boolean isDestroying = false;

    /**
     * Read from the system property zww.video_ws, falling back to the built-in default when it is
     * unset.
     */
    private String mRoomAddress = System.getProperty("zww.video_ws", "ws://video.example:8181/");


    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_zhuawawa_native);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration lets onBitmap receive the posted frames; onDestroy undoes it.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle bundle) {
        connectVideo();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_video = (ImageView) findViewById(R.id.iv_video);
    }


    /**
     * One instance is reused for every frame, and each decode overwrites its bitmap, so a post
     * still pending may show a newer frame. onDestroy sets it to null, after which later frames
     * are dropped.
     */
    private BitmapData bitmapData = new BitmapData();

    private void connectVideo() {
        try {
            URI uri = new URI(mRoomAddress);
            mWebSocketClient = new WebSocketClient(uri, new WebSocketDraft()) {
                @Override
                public void onOpen(Handshake handshake) {
                    Log.d(TAG, "onOpen");
                    if (isDestroying) {
                        close();
                        return;
                    }
                    JSONObject object = new JSONObject();
                    try {
                        object.put("action", "play");
                        object.put("stream", "S10011");
                        // Uses the outer field, which is assigned before connect is called, so it
                        // is already set when onOpen runs.
                        mWebSocketClient.send(object.toString());
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString(), e);
                    }
                }

                @Override
                public void onMessage(String s) {
                    Log.d(TAG, "onMessage->" + s);
                }

                @Override
                public void onBinaryMessage(ByteBuffer bytes) {
                    super.onBinaryMessage(bytes);
                    // each binary frame is one encoded image
                    byte[] data = bytes.array();
                    // Read into a local once because onDestroy can null the field at any moment; a
                    // null here drops the frame.
                    BitmapData target = bitmapData;
                    if (target == null) {
                        return;
                    }
                    // Decodes limit bytes from arrayOffset in the backing array. A frame that
                    // fails to decode gives a null bitmap, which is still posted and clears the
                    // image.
                    target.bitmap = BitmapFactory.decodeByteArray(data, bytes.arrayOffset(), bytes.limit());
                    EventBus.getDefault().post(target);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.d(TAG, "onClose--->" + code + "|" + remote + "|" + reason);
                    if (!isDestroying) {

                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.d(TAG, "onError");
                }
            };
            // Reset just before connecting, so onOpen does not close a connection started here.
            isDestroying = false;
            mWebSocketClient.connect();
        } catch (URISyntaxException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBitmap(BitmapData event) {
        // Views must be updated on the main thread, which ThreadMode.MAIN provides; the bitmap may
        // be null after a failed decode.
        iv_video.setImageBitmap(event.bitmap);
    }

    @Override
    protected void onDestroy() {
        isDestroying = true;
        if (mWebSocketClient != null) {
            // Only an open socket is closed here; a socket still connecting is closed in onOpen.
            if (mWebSocketClient.isOpen()) {
                try {
                    mWebSocketClient.close();
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                }
            }
        }
        EventBus.getDefault().unregister(this);
        // Only the most recent decoded bitmap is recycled here; earlier frames were replaced in
        // the field and are left to the garbage collector.
        if (bitmapData != null) {
            if (bitmapData.bitmap != null && !bitmapData.bitmap.isRecycled()) {
                bitmapData.bitmap.recycle();
            }
            bitmapData = null;
        }
        super.onDestroy();
    }

    /**
     * Event type that carries one decoded frame from the socket callback to onBitmap.
     */
    public static class BitmapData implements Serializable {
        public Bitmap bitmap;
    }
}
