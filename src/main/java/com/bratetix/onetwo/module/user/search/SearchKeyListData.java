/*
 * Empty serializable type with no fields or behaviour of its own.
 */
package com.bratetix.onetwo.module.user.search;

import java.io.Serializable;

public class SearchKeyListData implements Serializable {
}
