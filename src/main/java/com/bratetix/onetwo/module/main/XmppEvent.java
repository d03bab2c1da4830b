/*
 * Serializable payload passed in the xmppevent extra and reposted on EventBus. Its type field
 * holds one of the constants below.
 */
package com.bratetix.onetwo.module.main;

import java.io.Serializable;

public class XmppEvent implements Serializable {
    public static final int WATCHLIVE = 0;
    public static final int NOTICELIST = 1;
    public static final int CHAT = 2;
    public static final int WEB = 3;
    public int type;
    public String url;
    public String roomnumber;
    public String userid;
    public String username;
}
