/*
 * Carries the two durations that MyLiveTimeActivity's requests fill in and its subscriber
 * displays.
 */
package com.bratetix.onetwo.module.personal.livetime;

import java.io.Serializable;

public class LiveTimeData implements Serializable {
    public long time1;//今日直播时长
    public long time2;//累计直播时长
}
