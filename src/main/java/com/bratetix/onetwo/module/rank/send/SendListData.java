/*
 * Empty marker type posted on EventBus to signal the rank list changed.
 */
package com.bratetix.onetwo.module.rank.send;

import java.io.Serializable;

public class SendListData implements Serializable
{
    public SendListData()
    {

    }
}
