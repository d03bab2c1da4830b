package com.bratetix.onetwo.module.room.guibin;

import java.io.Serializable;

//贵宾列表数据
public class GuiBinListData implements Serializable {
}
