package com.bratetix.onetwo.module.main;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.db.UserDataBase;
import com.bratetix.onetwo.db.message.ChatTable;
import com.bratetix.onetwo.db.message.Conversation;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.module.message.event.FileReceiveEvent;
import com.bratetix.onetwo.module.message.event.NewXmppMessageEvent;
import com.bratetix.onetwo.module.message.event.ShowUnreadEvent;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the signed-in user's XMPP connection (user id and token at ApiUrls.imHostResolved) and
 * stores every incoming chat message in the user DB, then tells the screens: NewXmppMessageEvent
 * and ShowUnreadEvent on EventBus, and a notification whose tap sends an XmppEvent to XmppReceiver.
 */
public class XmppService extends Service {
    private static final String TAG = "XmppService";
    // Connecting, storing and disconnecting run here, one after another, off the main thread.
    private ExecutorService mExecutor;
    private XMPPTCPConnection mConnection;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
        return START_STICKY;
    }

    private void connect() {
        UserInfo user = App.getApp().getUserInfo();
        if (user == null || TextUtils.isEmpty(ApiUrls.imHostResolved)) {
            return;
        }
        if (mConnection != null) {
            if (mConnection.isAuthenticated()) {
                return;
            }
            mConnection.disconnect();
        }
        try {
            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(ApiUrls.imHostResolved)
                    .setHost(ApiUrls.imHostResolved)
                    .setPort(5222)
                    .setUsernameAndPassword(user.userid, user.token)
                    .setResource("android")
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .build();
            mConnection = new XMPPTCPConnection(config);
            mConnection.addSyncStanzaListener(new StanzaListener() {
                @Override
                public void processStanza(final Stanza stanza) {
                    mExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            saveMessage((Message) stanza);
                        }
                    });
                }
            }, MessageTypeFilter.CHAT);
            mConnection.connect().login();
            ReconnectionManager.getInstanceFor(mConnection).enableAutomaticReconnection();
            App.getApp().setXmppConnection(mConnection);
        } catch (Exception e) {
            Log.w(TAG, "xmpp login failed", e);
        }
    }

    /**
     * One row in table_chat and the sender's conversation updated (one more unread). Picture and
     * voice messages keep the uploaded file's url as their file.
     */
    private void saveMessage(Message message) {
        if (message.getFrom() == null || message.getFrom().getLocalpartOrNull() == null) {
            return;
        }
        String userid = message.getFrom().getLocalpartOrNull().toString();
        StandardExtensionElement sender = message.getExtension("userinfo", "userinfoxml");
        StandardExtensionElement file = message.getExtension("fileinfo", "filexml");
        ChatTable chat = new ChatTable();
        chat.remoteid = userid;
        chat.remotename = childText(sender, "name");
        chat.remoteavatar = ApiUrls.getAvatarUrl(userid, childText(sender, "avatar"));
        chat.time = System.currentTimeMillis();
        chat.issend = false;
        if (file != null) {
            try {
                chat.type = Integer.parseInt(childText(file, "type"));
                chat.interval = Long.parseLong(childText(file, "time"));
            } catch (NumberFormatException e) {
                return;
            }
            chat.file = childText(file, "filename");
            chat.text = getString(chat.type == 2 ? R.string.Xmpp_txt_3 : R.string.Xmpp_txt_2);
        } else if (message.getBody() != null) {
            chat.text = message.getBody();
        } else {
            return;
        }

        UserDataBase db = App.getApp().getUserDB();
        Conversation conversation = db.getConversationDao().getByRemoteId(userid);
        if (conversation == null) {
            conversation = new Conversation();
            conversation.id = db.getConversationDao().insert(conversation);
        }
        conversation.remoteid = userid;
        conversation.remotename = chat.remotename;
        conversation.remoteavatar = chat.remoteavatar;
        conversation.type = chat.type;
        conversation.time = chat.time;
        conversation.file = chat.file;
        conversation.text = chat.text;
        conversation.unreadcount++;
        db.getConversationDao().update(conversation);
        chat.conversation_id = conversation.id;
        db.getChatDao().insert(chat);

        EventBus.getDefault().post(new NewXmppMessageEvent(userid));
        if (file != null) {
            FileReceiveEvent fileEvent = new FileReceiveEvent();
            fileEvent.userid = userid;
            EventBus.getDefault().post(fileEvent);
        }
        int unread = 0;
        for (Conversation c : db.getConversationDao().getAll()) {
            unread += c.unreadcount;
        }
        EventBus.getDefault().post(new ShowUnreadEvent(unread));

        XmppEvent event = new XmppEvent();
        event.type = XmppEvent.CHAT;
        event.userid = userid;
        event.username = chat.remotename;
        Intent intent = new Intent(XmppReceiver.XMPP_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra("xmppevent", event);
        // one notification a sender, on Main2Activity's channel "1"; its tap sends the broadcast
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(userid.hashCode(), new NotificationCompat.Builder(this, "1")
                .setSmallIcon(R.drawable.launcher).setContentTitle(chat.remotename).setContentText(chat.text).setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(this, userid.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)).build());
    }

    private static String childText(StandardExtensionElement element, String name) {
        if (element == null || element.getFirstElement(name) == null) {
            return null;
        }
        return element.getFirstElement(name).getText();
    }

    @Override
    public void onDestroy() {
        App.getApp().setXmppConnection(null);
        final XMPPTCPConnection connection = mConnection;
        mConnection = null;
        if (mExecutor != null) {
            // disconnect() writes to the socket, which Android forbids on the main thread.
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            });
            mExecutor.shutdown();
        }
        super.onDestroy();
    }
}
