/*
 * Empty marker event that signals the goods list has been updated.
 */
package com.bratetix.onetwo.module.shop.wawa.jifen;

import java.io.Serializable;

public class ListDataChange implements Serializable {
}
