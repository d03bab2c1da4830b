/*
 * Marker object whose arrival triggers onAdvDataChange in the goods fragment.
 */
package com.bratetix.onetwo.module.shop.wawa.fnz;

import java.io.Serializable;

public class AdvDataChange implements Serializable {
}
