/*
 * Marker object whose arrival triggers onListDataChange in the goods fragment.
 */
package com.bratetix.onetwo.module.shop.wawa.fnz;

import java.io.Serializable;

public class ListDataChange implements Serializable {
}
