/*
 * Empty marker event posted through EventBus when a list request ends, whether or not it
 * succeeded.
 */
package com.bratetix.onetwo.module.zuojia;

import java.io.Serializable;

public class ZuoJiaListData implements Serializable {
}
