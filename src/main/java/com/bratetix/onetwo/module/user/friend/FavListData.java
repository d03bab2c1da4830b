/*
 * Empty Serializable class with no fields; only its type carries meaning.
 */
package com.bratetix.onetwo.module.user.friend;

import java.io.Serializable;

public class FavListData implements Serializable {
}
