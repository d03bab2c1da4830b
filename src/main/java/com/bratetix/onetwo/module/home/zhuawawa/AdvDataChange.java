/*
 * Serializable class with no fields or methods; an instance holds no data.
 */
package com.bratetix.onetwo.module.home.zhuawawa;

import java.io.Serializable;

public class AdvDataChange implements Serializable {
}
