/*
 * Empty serializable type that declares no fields or methods.
 */
package com.bratetix.onetwo.module.lianghao;

import java.io.Serializable;

public class LiangHaoListData implements Serializable {
}
