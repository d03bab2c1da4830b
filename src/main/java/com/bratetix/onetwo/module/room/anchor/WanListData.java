/*
 * Event object with no fields. WanManageFragment posts it after reloading its items to trigger a
 * list refresh.
 */
package com.bratetix.onetwo.module.room.anchor;

import java.io.Serializable;

public class WanListData implements Serializable{
    public WanListData() {

    }
}
