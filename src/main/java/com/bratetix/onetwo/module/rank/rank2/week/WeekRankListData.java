/*
 * Empty event type; WeekRankFragment posts one instance after each load attempt.
 */
package com.bratetix.onetwo.module.rank.rank2.week;

import java.io.Serializable;

public class WeekRankListData implements Serializable {
    //用于通知列表更新了

}
