/*
 * Serializable event carrying one remoteid string, set once in the constructor.
 */
package com.bratetix.onetwo.module.message.event;

import java.io.Serializable;

public class NewXmppMessageEvent implements Serializable {

    public String remoteid;

    public NewXmppMessageEvent(String remoteid) {
        this.remoteid = remoteid;
    }
}
