/*
 * Event object whose needClose flag tells subscribers whether to close.
 */
package com.bratetix.onetwo.module.room.anchor;

import java.io.Serializable;

public class WanEditDoneData implements Serializable {
    public boolean needClose;// 是否需要关闭编辑界面

    public WanEditDoneData() {

    }
}
