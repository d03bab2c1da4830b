/*
 * Empty marker event posted whenever a followed-list load attempt ends.
 */
package com.bratetix.onetwo.module.home.focus;

import java.io.Serializable;

public class ListDataChange implements Serializable {
}
