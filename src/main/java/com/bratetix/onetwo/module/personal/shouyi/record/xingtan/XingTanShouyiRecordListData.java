/*
 * Empty marker event, posted after each income-record request to trigger the list update.
 */
package com.bratetix.onetwo.module.personal.shouyi.record.xingtan;

import java.io.Serializable;

public class XingTanShouyiRecordListData implements Serializable {
    public XingTanShouyiRecordListData() {
    }
}
