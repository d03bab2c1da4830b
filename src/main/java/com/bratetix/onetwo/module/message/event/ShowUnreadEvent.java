/*
 * Serializable event carrying a single count, set in the constructor.
 */
package com.bratetix.onetwo.module.message.event;

import java.io.Serializable;

public class ShowUnreadEvent implements Serializable {

    public int count;

    public ShowUnreadEvent(int count) {
        this.count = count;
    }
}
