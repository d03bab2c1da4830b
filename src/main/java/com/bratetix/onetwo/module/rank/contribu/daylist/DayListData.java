/*
 * Empty serializable type whose instances act as event-bus signals for a list redraw.
 */
package com.bratetix.onetwo.module.rank.contribu.daylist;

import java.io.Serializable;

public class DayListData implements Serializable {
}
