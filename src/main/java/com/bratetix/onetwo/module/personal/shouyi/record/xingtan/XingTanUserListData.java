/*
 * Empty marker event, posted after each user-list request to trigger the list update.
 */
package com.bratetix.onetwo.module.personal.shouyi.record.xingtan;

import java.io.Serializable;

public class XingTanUserListData implements Serializable {

    public XingTanUserListData() {
    }

}
