/*
 * Empty Serializable type whose instance matches the onListDataChange subscriber in
 * FanListFragment.
 */
package com.bratetix.onetwo.module.user.friend;

import java.io.Serializable;

public class FanListData implements Serializable {
}
