/*
 * Carries the queried total from HistoryLiveTimeActivity's request to its subscriber method.
 */
package com.bratetix.onetwo.module.personal.livetime;

import java.io.Serializable;

public class LiveTimeHistoryData implements Serializable {
    public long time;//历史查询直播时长
}
