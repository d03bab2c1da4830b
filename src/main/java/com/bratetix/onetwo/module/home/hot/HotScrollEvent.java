/*
 * Empty event; HotInHomeFragment scrolls its live list back to the first row when it receives one.
 */
package com.bratetix.onetwo.module.home.hot;

import java.io.Serializable;

public class HotScrollEvent implements Serializable {
}
