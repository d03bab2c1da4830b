/*
 * Empty serializable class with no fields or methods.
 */
package com.bratetix.onetwo.pojo.shop.wawa;

import java.io.Serializable;

public class GoPayData implements Serializable {
}
