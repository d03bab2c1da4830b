package com.bratetix.onetwo.module.room.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.room.anchor.StartShowResult;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.websocket.client.WebSocketClient;
import com.bratetix.websocket.drafts.WebSocketDraft;
import com.bratetix.websocket.handshake.Handshake;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URI;

import lib.okhttp.simple.HttpCallback;

/**
 * Base of the anchor's room screens. The show's settings come with the intent from
 * StartShowActivity / WebStartShowActivity. Once the screen is built the show is opened on the
 * server (w11/live/start, in the anchor's own room) and onStartShowResult gets it; then the room's
 * message stream (the websocket at AppConfig.websocket_host) is joined, whose messages
 * ({"type","data","count"}) come to onRoomMessage on the main thread. stopShow closes the show.
 */
public abstract class AnchorActivity extends BaseActivity {
    /** 0 camera, 1 voice, 3 screen. */
    protected int mMode2;
    protected String mGameId;
    protected String mTitle;
    protected boolean mIsPayMode;
    protected String mTagId;
    protected String mRoomPwd;
    protected String mCityName;
    protected boolean mEnableLocation;
    /** The server's answer to the start (showid, totalpoint ...), null until it came. */
    protected JsonObject mShow;
    private WebSocketClient mSocket;
    private boolean mLeaving;

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mMode2 = intent.getIntExtra("mode2", 0);
        mGameId = intent.getStringExtra("gameid");
        mTitle = intent.getStringExtra("title");
        mIsPayMode = intent.getBooleanExtra("ispaymode", false);
        mTagId = intent.getStringExtra("tagid");
        mRoomPwd = intent.getStringExtra("roompwd");
        mCityName = intent.getStringExtra("cityname");
        mEnableLocation = intent.getBooleanExtra("enablelocation", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HttpClient.ActionParam p = new HttpClient.ActionParam();
        p.addParam("title", mTitle == null ? "" : mTitle);
        p.addParam("tagid", mTagId == null ? "" : mTagId);
        p.addParam("gameid", mGameId == null ? "" : mGameId);
        p.addParam("roompwd", mRoomPwd == null ? "" : mRoomPwd);
        p.addParam("ispaymode", mIsPayMode ? "1" : "0");
        p.addParam("mode2", String.valueOf(mMode2));
        p.addParam("cityname", mEnableLocation && mCityName != null ? mCityName : "");
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/live/start", p, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    final JsonObject show = new Gson().fromJson(result, JsonObject.class);
                    final ResponseResult rr = new Gson().fromJson(result, ResponseResult.class);
                    if (!"200".equals(rr.getApi_code())) {
                        refused(rr.getApi_msg(getString(R.string.PlayLive_failed)));
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            mShow = show;
                            StartShowResult r = new Gson().fromJson(show, StartShowResult.class);
                            onStartShowResult(r);
                            connectRoom(r.showid);
                        }
                    });
                } catch (Exception e) {
                    refused(getString(R.string.Tip_JSON_PARSE_E));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                refused(getString(R.string.Tip_Net_E));
            }
        });
    }

    private void refused(String msg) {
        showToastShort(msg);
        finish();
    }

    protected abstract void onStartShowResult(StartShowResult r);

    /** Closes the show on the server; its answer (totalpoint, fans_num) comes to onShowStopped, null on failure. */
    protected void stopShow() {
        closeRoom();
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/live/stop", new HttpClient.ActionParam(), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                JsonObject o = null;
                try {
                    o = new Gson().fromJson(result, JsonObject.class);
                } catch (Exception e) {
                }
                stopped(o);
            }

            @Override
            public void onFailure(Throwable error) {
                stopped(null);
            }
        });
    }

    private void stopped(final JsonObject answer) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onShowStopped(answer);
            }
        });
    }

    protected void onShowStopped(JsonObject answer) {
    }

    /** Joins the room's message stream as its anchor (nothing to join when no host is set). */
    private void connectRoom(final String room) {
        String host = App.getApp().getAppConfig().websocket_host;
        if (TextUtils.isEmpty(host)) {
            return;
        }
        try {
            mSocket = new WebSocketClient(new URI(host), new WebSocketDraft()) {
                @Override
                public void onOpen(Handshake handshake) {
                    JsonObject join = new JsonObject();
                    join.addProperty("type", "join");
                    join.addProperty("roomnumber", room);
                    join.addProperty("token", App.getApp().getUserInfo().token);
                    send(join.toString());
                }

                @Override
                public void onMessage(String message) {
                    final JsonObject o;
                    try {
                        o = new Gson().fromJson(message, JsonObject.class);
                    } catch (Exception e) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!mLeaving) {
                                onRoomMessage(o.get("type").getAsString(), o.has("data") ? o.getAsJsonObject("data") : new JsonObject(),
                                        o.has("count") ? o.get("count").getAsInt() : -1);
                            }
                        }
                    });
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                }

                @Override
                public void onError(Exception e) {
                }
            };
            mSocket.connect();
        } catch (Exception e) {
            mSocket = null;
        }
    }

    /** Sends a message to the room's server; false when the stream is not open. */
    protected boolean sendRoom(JsonObject message) {
        if (mSocket == null || !mSocket.isOpen()) {
            return false;
        }
        mSocket.send(message.toString());
        return true;
    }

    /** A room message: its type, its data and the number of people in the room (-1 unknown). */
    protected void onRoomMessage(String type, JsonObject data, int count) {
    }

    private void closeRoom() {
        mLeaving = true;
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }

    @Override
    protected void onDestroy() {
        closeRoom();
        super.onDestroy();
    }
}
