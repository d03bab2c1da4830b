/*
 * Serializable class with no members, so its instances carry no values.
 */
package com.bratetix.onetwo.module.home.zhuawawa;

import java.io.Serializable;

public class TagListData implements Serializable {
}
