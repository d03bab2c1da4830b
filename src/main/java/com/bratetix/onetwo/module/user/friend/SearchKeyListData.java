/*
 * Empty serializable type with no fields or methods declared.
 */
package com.bratetix.onetwo.module.user.friend;

import java.io.Serializable;

public class SearchKeyListData implements Serializable {
}
