/*
 * Empty event posted once a reloaded tag list is ready.
 */
package com.bratetix.onetwo.module.room.userinfo;

import java.io.Serializable;

public class TagListData implements Serializable {
}
