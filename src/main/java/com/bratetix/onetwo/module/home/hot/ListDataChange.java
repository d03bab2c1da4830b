/*
 * Empty event posted after each live-list request ends, telling the fragment to stop its pull
 * animations and redraw the list.
 */
package com.bratetix.onetwo.module.home.hot;

import java.io.Serializable;

public class ListDataChange implements Serializable {
}
