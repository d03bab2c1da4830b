/*
 * Empty event type; DayRankFragment posts one instance after each load attempt.
 */
package com.bratetix.onetwo.module.rank.rank2.day;

import java.io.Serializable;

public class DayRankListData implements Serializable{
    //用于通知列表更新了

}
