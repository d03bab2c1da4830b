package com.bratetix.onetwo.module.personal.shouhuoaddress;

import java.io.Serializable;

/**
 * 高德地图行政区查询结束后发送的事件
 */
public class AMapQueryData implements Serializable {
}
