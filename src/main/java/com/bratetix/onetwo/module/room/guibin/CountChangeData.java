package com.bratetix.onetwo.module.room.guibin;

import java.io.Serializable;

/**
 * 贵宾数量改变
 */
public class CountChangeData implements Serializable {
}
