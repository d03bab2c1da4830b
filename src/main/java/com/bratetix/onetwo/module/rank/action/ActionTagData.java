/*
 * Empty marker event posted when a tag list load finishes.
 */
package com.bratetix.onetwo.module.rank.action;

import java.io.Serializable;

public class ActionTagData implements Serializable{
}
