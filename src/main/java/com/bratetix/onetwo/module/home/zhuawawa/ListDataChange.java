/*
 * Empty serializable class; it adds no state beyond its own type.
 */
package com.bratetix.onetwo.module.home.zhuawawa;

import java.io.Serializable;

public class ListDataChange implements Serializable {
}
