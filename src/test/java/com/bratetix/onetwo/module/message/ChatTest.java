package com.bratetix.onetwo.module.message;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.onetwo.AppTest;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.db.message.ChatTable;
import com.bratetix.onetwo.db.message.Conversation;
import com.bratetix.onetwo.module.main.Main2Activity;
import com.bratetix.onetwo.module.main.XmppEvent;
import com.bratetix.onetwo.module.main.XmppService;
import com.bratetix.onetwo.module.message.chat.ChatActivity;
import com.bratetix.onetwo.module.message.chat.ChatListData;
import com.bratetix.onetwo.module.message.event.NewXmppMessageEvent;
import com.bratetix.onetwo.module.message.event.ShowUnreadEvent;
import com.bratetix.onetwo.module.message.extension.SenderInfoExtension;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import xmpp.Prosody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat between the app (signed in as Lily, 10001) and Tom (10002) on another phone, over the prosody stand-in. */
public class ChatTest extends AppTest {
    private ServiceController<XmppService> service;
    private final List<XMPPTCPConnection> phones = new ArrayList<>();
    private final List<Message> tomGot = new CopyOnWriteArrayList<>();
    private XMPPTCPConnection tom;

    @BeforeClass
    public static void startXmpp() throws Exception {
        Prosody.start();
    }

    @AfterClass
    public static void stopXmpp() throws Exception {
        Prosody.stop();
    }

    @After
    public void hangUp() {
        if (service != null) {
            service.destroy();
        }
        phones.forEach(XMPPTCPConnection::disconnect);
    }

    /** The app from its start, the user signed in, its main screen up and the XmppService that screen starts logged in. */
    Activity appSignedIn(String userid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startApp();
        signIn(userid);
        Activity main = start(new Intent(app, Main2Activity.class));
        Intent started;
        while (!(started = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(XmppService.class.getName())) {
        }
        service = Robolectric.buildService(XmppService.class, started).create().startCommand(0, 1);
        waitFor(() -> App.getApp().getXmppConnection() != null);
        return main;
    }

    /** Another user's phone: a chat client signed in with a token of the API, keeping the chat messages it gets. */
    XMPPTCPConnection phone(String userid, List<Message> inbox) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(ApiUrls.imHostResolved).setHost(ApiUrls.imHostResolved).setPort(5222)
                .setUsernameAndPassword(userid, server.newToken(userid)).setResource("phone")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        c.addAsyncStanzaListener(s -> inbox.add((Message) s), MessageTypeFilter.CHAT);
        c.connect().login();
        phones.add(c);
        return c;
    }

    static void say(XMPPTCPConnection phone, String to, String name, String text) throws Exception {
        Message m = new Message(JidCreate.entityBareFrom(to + "@" + ApiUrls.imHostResolved), text);
        m.setType(Message.Type.chat);
        SenderInfoExtension info = new SenderInfoExtension();
        info.setName(name);
        info.setAvatar("0");
        m.addExtension(info);
        phone.sendStanza(m);
    }

    /** Runs off the main thread (Room and sockets refuse it). */
    static <T> T offMain(Callable<T> query) throws Exception {
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    static View chatRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_text);
            if (t != null && text.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Lily's app, signed in and online, in a chat with Tom (named as the opener knew him), Tom's phone online. */
    /** Lily's chat with Tom, once it has read the stored messages (a message sent before would be listed twice). */
    Activity chatWithTom(String name) throws Exception {
        appSignedIn("10001");
        tom = phone("10002", tomGot);
        Events listener = new Events();
        EventBus.getDefault().register(listener);
        try {
            Activity chat = chatWith("10002", name);
            waitFor(() -> listener.got.stream().anyMatch(e -> e instanceof ChatListData));
            return chat;
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    Activity chatWith(String userid, String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("userid", userid);
        intent.putExtra("nickname", name);
        return start(intent);
    }

    /** Lily's text reaches Tom, Tom's answer shows in her chat; both are stored; an empty text is not sent. */
    @Test
    public void textsGoBothWays() throws Exception {
        Activity chat = chatWithTom("");
        waitFor(() -> "Tom".contentEquals(((TextView) chat.findViewById(R.id.tv_name)).getText()));

        chat.findViewById(R.id.tv_send).performClick();
        ((EditText) chat.findViewById(R.id.et_input)).setText("Hello Tom");
        chat.findViewById(R.id.tv_send).performClick();
        waitFor(() -> tomGot.size() == 1);
        assertEquals("Hello Tom", tomGot.get(0).getBody());
        assertEquals("Lily", ((StandardExtensionElement) tomGot.get(0).getExtension("userinfo", "userinfoxml")).getFirstElement("name").getText());

        say(tom, "10001", "Tom", "Hi Lily");
        RecyclerView list = chat.findViewById(R.id.rv_list);
        waitFor(() -> chatRow(list, "Hello Tom") != null && chatRow(list, "Hi Lily") != null);
        assertEquals(2, list.getAdapter().getItemCount()); // the sent text once
        assertEquals(View.INVISIBLE, chatRow(list, "Hello Tom").findViewById(R.id.v_resend).getVisibility());
        List<ChatTable> stored = offMain(() -> App.getApp().getUserDB().getChatDao().getChatsBefore("10002", Long.MAX_VALUE, 15));
        assertEquals(2, stored.size());
        assertEquals(1, stored.stream().filter(c -> c.issend && c.success && c.text.equals("Hello Tom")).count());
        assertEquals(1, stored.stream().filter(c -> !c.issend && c.text.equals("Hi Lily")).count());
        assertEquals(1, tomGot.size());

        // the screen taken on for Anna, with whom nothing is stored, keeps her text under her own conversation
        ReflectionHelpers.callInstanceMethod(chat, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class,
                new Intent(chat, ChatActivity.class).putExtra("userid", "10003").putExtra("nickname", "Anna")));
        ((EditText) chat.findViewById(R.id.et_input)).setText("Hello Anna");
        chat.findViewById(R.id.tv_send).performClick();
        waitFor(() -> chatRow(list, "Hello Anna") != null);
        ChatTable sent = offMain(() -> App.getApp().getUserDB().getChatDao().getChatsBefore("10003", Long.MAX_VALUE, 15)).get(0);
        assertEquals(offMain(() -> App.getApp().getUserDB().getConversationDao().getByRemoteId("10003")).id, sent.conversation_id);
    }

    /** A picture from the album is uploaded and Tom gets its address; Lily's chat shows it. */
    @Test
    public void pictureIsUploadedAndSent() throws Exception {
        Activity chat = chatWithTom("Tom");
        File picture = File.createTempFile("doll", ".png");
        Files.copy(new File("stubs/server/api/files/upload.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);

        chat.findViewById(R.id.iv_more).performClick();
        chat.findViewById(R.id.iv_choose).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> tomGot.size() == 1);
        StandardExtensionElement file = tomGot.get(0).getExtension("fileinfo", "filexml");
        assertEquals("1", file.getFirstElement("type").getText());
        assertTrue(file.getFirstElement("filename").getText().endsWith("/files/upload.png"));
        RecyclerView list = chat.findViewById(R.id.rv_list);
        waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.v_resend).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_pic).getVisibility());
    }

    /** Sent while the connection is down, the text is marked failed; once back, resending delivers it. */
    @Test
    public void failedTextIsResent() throws Exception {
        Activity chat = chatWithTom("Tom");
        XMPPTCPConnection connection = (XMPPTCPConnection) App.getApp().getXmppConnection();
        offMain(() -> {
            connection.disconnect(); // the network is gone
            return null;
        });

        ((EditText) chat.findViewById(R.id.et_input)).setText("Are you there?");
        chat.findViewById(R.id.tv_send).performClick();
        RecyclerView list = chat.findViewById(R.id.rv_list);
        waitFor(() -> chatRow(list, "Are you there?") != null
                && chatRow(list, "Are you there?").findViewById(R.id.v_resend).getVisibility() == View.VISIBLE);

        offMain(() -> {
            connection.connect().login(); // the network is back
            return null;
        });
        chatRow(list, "Are you there?").findViewById(R.id.v_resend).performClick();
        waitFor(() -> tomGot.size() == 1 && chatRow(list, "Are you there?").findViewById(R.id.v_resend).getVisibility() == View.INVISIBLE);
        assertEquals("Are you there?", tomGot.get(0).getBody());
    }

    /** What the screens hear on the event bus. */
    public static class Events {
        final List<Object> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(XmppEvent e) {
            got.add(e);
        }

        @Subscribe
        public void on(NewXmppMessageEvent e) {
            got.add(e);
        }

        @Subscribe
        public void on(ShowUnreadEvent e) {
            got.add(e);
        }

        @Subscribe
        public void on(ChatListData e) {
            got.add(e);
        }
    }

    /** A message that comes in while on the main screen is stored, announced and notified; the notification opens the chat. */
    @Test
    public void incomingMessageIsStoredAndAnnounced() throws Exception {
        Activity main = appSignedIn("10001");
        Events listener = new Events();
        List<Object> events = listener.got;
        EventBus.getDefault().register(listener);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            tom = phone("10002", tomGot);
            say(tom, "10001", "Tom", "Are you online?");
            say(tom, "10001", "Tom", "Let's play");
            waitFor(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> "Let's play".contentEquals(shadowOf(n).getContentText())));
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        Notification notification = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> "Let's play".contentEquals(shadowOf(n).getContentText())).findFirst().get();
        assertEquals("1", notification.getChannelId());
        assertEquals("Tom", shadowOf(notification).getContentTitle());
        assertEquals("10002", events.stream().filter(e -> e instanceof NewXmppMessageEvent).map(e -> ((NewXmppMessageEvent) e).remoteid).findFirst().get());
        assertEquals(2, events.stream().filter(e -> e instanceof ShowUnreadEvent).mapToInt(e -> ((ShowUnreadEvent) e).count).max().getAsInt());
        Conversation conversation = offMain(() -> App.getApp().getUserDB().getConversationDao().getByRemoteId("10002"));
        assertEquals(2, conversation.unreadcount);
        assertEquals("Let's play", conversation.text);

        notification.contentIntent.send();
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(ChatActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("10002", opened[0].getStringExtra("userid"));
        assertEquals("Tom", opened[0].getStringExtra("nickname"));
    }

    /** The message centre lists the stored conversations with their unread counts, opens one, deletes one after confirming. */
    @Test
    public void messageCentreListsAndDeletesConversations() throws Exception {
        appSignedIn("10001");
        tom = phone("10002", tomGot);
        Events listener = new Events();
        EventBus.getDefault().register(listener);
        try {
            say(tom, "10001", "Tom", "See you at the claw machine");
            waitFor(() -> listener.got.stream().anyMatch(e -> e instanceof ShowUnreadEvent));
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        ask("w11/post/star/2", "10002");

        Activity centre = start(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
        RecyclerView list = centre.findViewById(R.id.rv_list);
        waitFor(() -> list.getChildCount() == 2 && "1".contentEquals(((TextView) centre.findViewById(R.id.tv_count)).getText()));
        View row = list.getChildAt(1);
        assertEquals("Tom", ((TextView) row.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("See you at the claw machine", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_unread)).getText().toString());

        row.performClick();
        Intent opened = shadowOf(centre).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("10002", opened.getStringExtra("userid"));

        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(0, offMain(() -> App.getApp().getUserDB().getConversationDao().getAll()).size());
    }

    /** Voice needs the microphone; a tap shorter than half a second records nothing to send. */
    @Test
    public void tooShortVoiceIsNotSent() throws Exception {
        startApp();
        signIn("10001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        Activity chat = chatWith("10002", "Tom");
        chat.findViewById(R.id.iv_voice).performClick();
        View hold = chat.findViewById(R.id.tv_voice);
        assertEquals(View.VISIBLE, hold.getVisibility());
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(chat.getString(R.string.Chat_txt_6), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }
}
