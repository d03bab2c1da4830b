/*
 * Receives broadcasts sent with XMPP_ACTION, reads the serializable xmppevent extra as an
 * XmppEvent, and reposts it on the default EventBus, where MainActivity has a subscriber.
 */
package com.bratetix.onetwo.module.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

public class XmppReceiver extends BroadcastReceiver {
    public static final String XMPP_ACTION = "com.bratetix.onetwo.XmppReceiver_action";

    @Override
    public void onReceive(Context context, Intent intent) {
        XmppEvent event = (XmppEvent) intent.getSerializableExtra("xmppevent");
        EventBus.getDefault().post(event);
    }

}
