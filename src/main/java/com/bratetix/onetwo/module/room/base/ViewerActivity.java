package com.bratetix.onetwo.module.room.base;

import android.content.Intent;
import android.text.TextUtils;

import com.bratetix.live.entity.AlertInfo;
import com.bratetix.live.entity.ByeInfo;
import com.bratetix.live.entity.HBFInfo;
import com.bratetix.live.entity.KickOutInfo;
import com.bratetix.live.entity.PublicMsg;
import com.bratetix.live.entity.SANInfo;
import com.bratetix.live.entity.SFMInfo;
import com.bratetix.live.entity.SGGInfo;
import com.bratetix.live.entity.SKKInfo;
import com.bratetix.live.entity.SYSInfo;
import com.bratetix.live.entity.WelcomInfo;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.room.LiveRoomResponse;
import com.bratetix.websocket.client.WebSocketClient;
import com.bratetix.websocket.drafts.WebSocketDraft;
import com.bratetix.websocket.handshake.Handshake;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import lib.okhttp.simple.HttpCallback;

/**
 * Base of the viewer's room screens. The room comes with the intent: "roomnumber" (the anchor's
 * haoma), "mode2" (how the caller entered it), "videopath" (a post's video, for mode2 2),
 * "pwdentry" and "roompwd" (entered through the room password). enterRoom asks the server for the
 * room (w11/live/<room>); connectRoom joins its message stream, the websocket at
 * AppConfig.websocket_host, whose messages ({"type","data","count"}) come to onRoomMessage on the
 * main thread.
 */
public abstract class ViewerActivity extends BaseActivity {
    /** Room message types and the entity each one's data is read into. */
    private static final Map<String, Class<?>> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put("WELCOME", WelcomInfo.class);
        MESSAGES.put("BYE", ByeInfo.class);
        MESSAGES.put("PUB", PublicMsg.class);
        MESSAGES.put("SGG", SGGInfo.class);
        MESSAGES.put("SKK", SKKInfo.class);
        MESSAGES.put("SYS", SYSInfo.class);
        MESSAGES.put("ALERT", AlertInfo.class);
        MESSAGES.put("HBF", HBFInfo.class);
        MESSAGES.put("SFM", SFMInfo.class);
        MESSAGES.put("SAN", SANInfo.class);
        MESSAGES.put("KICKOUT", KickOutInfo.class);
    }

    protected String mRoomNumber;
    protected int mMode2;
    protected String mVideoPath;
    protected boolean mPwdEntry;
    protected String mRoomPwd;
    protected LiveRoomResponse.LiveRoom mRoom;
    private WebSocketClient mSocket;
    private boolean leaving;

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mRoomNumber = intent.getStringExtra("roomnumber");
        mMode2 = intent.getIntExtra("mode2", 0);
        mVideoPath = intent.getStringExtra("videopath");
        mPwdEntry = intent.getBooleanExtra("pwdentry", false);
        mRoomPwd = intent.getStringExtra("roompwd");
    }

    /** Asks the server for the room; the answer comes to onRoomEntered or onRoomRefused. */
    protected void enterRoom() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        if (!TextUtils.isEmpty(mRoomPwd)) {
            param.addParam("pwd", mRoomPwd);
        }
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/live/" + mRoomNumber + "?", param, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                final LiveRoomResponse response;
                try {
                    response = new Gson().fromJson(result, LiveRoomResponse.class);
                } catch (Exception e) {
                    refused(getString(R.string.Tip_JSON_PARSE_E));
                    return;
                }
                if ("200".equals(response.getApi_code()) && response.data != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRoom = response.data;
                            if (!isFinishing()) {
                                onRoomEntered(mRoom);
                            }
                        }
                    });
                } else {
                    refused(response.getApi_msg(getString(R.string.WatchLive_failed)));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                refused(getString(R.string.Tip_Net_E));
            }
        });
    }

    private void refused(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRoomRefused(msg);
            }
        });
    }

    protected void onRoomEntered(LiveRoomResponse.LiveRoom room) {
    }

    /** The room cannot be entered (no such room, wrong password, kicked out, no network). */
    protected void onRoomRefused(String msg) {
        showToastShort(msg);
        finish();
    }

    /** Joins the room's message stream as the signed-in user. */
    protected void connectRoom() {
        String host = App.getApp().getAppConfig().websocket_host;
        closeRoom();
        leaving = false;
        try {
            mSocket = new WebSocketClient(new URI(host), new WebSocketDraft()) {
                @Override
                public void onOpen(Handshake handshake) {
                    JsonObject join = new JsonObject();
                    join.addProperty("type", "join");
                    join.addProperty("roomnumber", mRoomNumber);
                    join.addProperty("token", App.getApp().getUserInfo().token);
                    send(join.toString());
                }

                @Override
                public void onMessage(String message) {
                    final JsonObject o;
                    final Object info;
                    try {
                        o = new Gson().fromJson(message, JsonObject.class);
                        Class<?> c = MESSAGES.get(o.get("type").getAsString());
                        info = c == null ? null : new Gson().fromJson(o.get("data"), c);
                    } catch (Exception e) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!leaving) {
                                onRoomMessage(o.get("type").getAsString(), info, o.has("count") ? o.get("count").getAsInt() : -1);
                            }
                        }
                    });
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!leaving) {
                                leaving = true;
                                onRoomClosed();
                            }
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                }
            };
            mSocket.connect();
        } catch (Exception e) {
            onRoomClosed();
        }
    }

    /** Sends a message of the given type to the room; false when the stream is not open. */
    protected boolean sendRoom(String type, String key, String value, String key2, String value2) {
        if (mSocket == null || !mSocket.isOpen()) {
            return false;
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        if (key != null) {
            o.addProperty(key, value);
        }
        if (key2 != null) {
            o.addProperty(key2, value2);
        }
        mSocket.send(o.toString());
        return true;
    }

    /** A room message: its type, its data as the live.entity class of the type (null for others), the viewer count. */
    protected void onRoomMessage(String type, Object info, int count) {
    }

    /** The message stream closed without the viewer leaving. */
    protected void onRoomClosed() {
    }

    /** Leaves the message stream. */
    protected void closeRoom() {
        leaving = true;
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }

    /** Leaving the screen leaves the room at once. */
    @Override
    public void finish() {
        closeRoom();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        closeRoom();
        super.onDestroy();
    }
}
