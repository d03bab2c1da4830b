/*
 * Event carrying whether a network is available, posted on connectivity changes.
 */
package com.bratetix.onetwo.module.main;

import java.io.Serializable;

public class NetWorkStatus implements Serializable {
    public boolean available=true;//当前网络是否可用
}
