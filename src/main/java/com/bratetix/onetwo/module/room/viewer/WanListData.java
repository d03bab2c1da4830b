/*
 * Field-less serializable type; WanListFragment posts it only as a refresh signal.
 */
package com.bratetix.onetwo.module.room.viewer;

import java.io.Serializable;

public class WanListData implements Serializable {
}
