/*
 * Empty serializable marker object posted on the event bus to trigger a list refresh.
 */
package com.bratetix.onetwo.module.rank.contribu.monthlist;

import java.io.Serializable;

public class MonthListData implements Serializable{
}
