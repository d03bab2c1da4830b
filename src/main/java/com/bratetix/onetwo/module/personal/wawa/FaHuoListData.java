/*
 * Empty serializable event type that FaHuoListFragment posts after each fetch.
 */
package com.bratetix.onetwo.module.personal.wawa;

import java.io.Serializable;

public class FaHuoListData implements Serializable {
}
