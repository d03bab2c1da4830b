/*
 * Empty EventBus event that tells the blacklist screen to redraw its list.
 */
package com.bratetix.onetwo.module.setting.blacklist;

import java.io.Serializable;

public class UserListData implements Serializable {
}
