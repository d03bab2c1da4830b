/*
 * Empty marker event posted when a ranking list load finishes.
 */
package com.bratetix.onetwo.module.rank.action;

import java.io.Serializable;

public class ActionListData implements Serializable{
}
