/*
 * Empty Serializable type whose instances act only as EventBus signals.
 */
package com.bratetix.onetwo.module.personal.lianghao;

import java.io.Serializable;

public class LiangHaolistData implements Serializable {

    public LiangHaolistData() {
    }
}
