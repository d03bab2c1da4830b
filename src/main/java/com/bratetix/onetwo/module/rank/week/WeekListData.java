/*
 * Empty serializable marker posted on the event bus to trigger the week-ranking list redraw.
 */
package com.bratetix.onetwo.module.rank.week;

import java.io.Serializable;

public class WeekListData implements Serializable {
}
