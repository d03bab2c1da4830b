/*
 * Empty marker event that signals the advert list has been updated.
 */
package com.bratetix.onetwo.module.shop.wawa.jifen;

import java.io.Serializable;

public class AdvDataChange implements Serializable {
}
