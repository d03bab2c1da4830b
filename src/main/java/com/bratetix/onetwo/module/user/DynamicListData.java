/*
 * Empty Serializable class with no fields; only its type carries meaning.
 */
package com.bratetix.onetwo.module.user;

import java.io.Serializable;

public class DynamicListData implements Serializable {
}
